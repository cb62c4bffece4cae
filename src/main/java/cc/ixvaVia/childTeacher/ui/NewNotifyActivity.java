/*
 * A screen that posts a new class notice, or edits one passed in through the intent, to a chosen
 * set of classes. initView builds three parallel arrays (titles, ids, ticks) from the class list.
 * fillData pre-ticks the classes of an edited notice. selectClassDialog edits a copy of the ticks
 * and writes them back along with the label text. The right title button validates the form, turns
 * the ticked ids into a comma list and hands a parameter map to SendNotification. That task posts
 * the map in the background and, on success, returns result code 402 and finishes.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.kind.child.view.crouton.Crouton;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.ClassNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.core.Arrays;

public class NewNotifyActivity extends BaseActivity {

    /**
     * Key for a serialized ClassNotification in the launching intent; when it is present the
     * screen switches to edit mode.
     */
    public static final String INTENTKEY_DATA = "data";
    private Activity activity = NewNotifyActivity.this;
    private EditText title ;
    private EditText content;
    private Button action;
    /**
     * items, itemsIDs and selects are parallel arrays indexed by position in classInfors, so index
     * i in each refers to the same class.
     */
    private String[] items;
    private String[] itemsIDs;
    private boolean[] selects;
    private View titleContainer;
    private View contentContainer;
    private TextView calssTextView ;
    /**
     * Captures the shared list reference once when the activity is constructed; SendNotification
     * reads AppContext.classInfos directly instead.
     */
    private List<ClassBean> classInfors = AppContext.classInfos;

    /**
     * Banner shown while sending; it is set to null after each cancel so onStop and the task
     * callbacks do not cancel it twice.
     */
    private Crouton mCrouton;
    private ClassNotification cn;
    /**
     * True only when an existing notice was passed in; it selects the save URL and adds the notice
     * id to the request.
     */
    private boolean modify = false;

    @Override
    protected void initView() {
        if (classInfors != null) {
            items = new String[classInfors.size()];
            itemsIDs = new String[classInfors.size()];
            selects = new boolean[classInfors.size()];
            int i = 0;
            for (ClassBean cb : classInfors) {
                items[i] = cb.getTitle();
                itemsIDs[i] = cb.getId();
                selects[i] = false;
                i++;
            }
        } else {
            // With no class list the arrays are empty, so the send loop and the picker simply have
            // zero entries.
            items = new String[]{};
            itemsIDs = new String[]{};
            selects = new boolean[]{};
        }
        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.activity_new_notify_t);

        title = (EditText) findViewById(R.id.activity_new_notify_title_edittext);
        content = (EditText) findViewById(R.id.activity_new_notify_content_edittext);
        action = (Button) findViewById(R.id.view_title_bar_right_button);
        titleContainer = findViewById(R.id.activity_new_notify_title_container);
        contentContainer = findViewById(R.id.activity_new_notify_content_container);
        calssTextView = (TextView) findViewById(R.id.activity_new_notify_class_textview);
        action.setVisibility(View.VISIBLE);
        action.setBackgroundDrawable(null);
        action.setText(getResources().getString(R.string.sendpublish));
        action.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
        findViewById(R.id.activity_new_notify_class_button).setOnClickListener(this);
        // setListener relies on initView having already assigned calssTextView; the label and the
        // class button both open the picker.
        calssTextView.setOnClickListener(this);
    }

    @Override
    protected void fillData() {
        super.fillData();
        cn = (ClassNotification) getIntent().getSerializableExtra(INTENTKEY_DATA);
        TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
        if (cn != null) {
            content.setText(cn.getDescription());
            title.setText(cn.getTitle());
            if (classInfors != null) {
                String selectClass = cn.getIds();
                if (selectClass != null) {
                    boolean matched = false;
                    for (int i = 0; i < classInfors.size(); i++) {
                        ClassBean cb = classInfors.get(i);
                        // Stored ids are class titles, matched as whole entries by wrapping both
                        // sides in commas: "A,B" becomes ",A,B,", which contains ",A," but not
                        // ",AB,".
                        if (("," + selectClass + ",").contains("," + cb.getTitle() + ",")) {
                            selects[i] = true;
                            matched = true;
                        }
                    }
                    // The label is filled only if at least one title matched; otherwise it stays
                    // empty and inputCheck blocks sending until classes are picked.
                    if (matched) {
                        calssTextView.setText(cn.getIds());
                    }
                }
            }
            modify = true;
            tv.setText(R.string.t_info_ui_13);
        } else {
            tv.setText(R.string.t_info_ui_12);
        }
    }
    
    /**
     * Runs every check instead of stopping at the first failure, so all empty fields shake at
     * once; it returns false if any check fails.
     */
    public boolean inputCheck() {
        boolean isOk = true;
        Animation an = AnimationUtils.loadAnimation(this, R.anim.cycle_shake);

        if (StringUtils.isEmpty(title.getText().toString())) {
            titleContainer.startAnimation(an);
            isOk = false;
        }
        if (StringUtils.isEmpty(content.getText().toString())) {
            contentContainer.startAnimation(an);
            isOk = false;
        }
        // The class check reads the label rather than selects. The label is non-empty only when at
        // least one entry is ticked, which is what the trailing-comma removal in onClick relies
        // on.
        if (StringUtils.isEmpty(calssTextView.getText().toString())) {
            Toast.makeText(getApplicationContext(), R.string.t_general_ui_41, Toast.LENGTH_SHORT).show();
            isOk = false;
        }
        return isOk;

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_title_bar_left_button:
                finish();
                break;
            case R.id.view_title_bar_right_button:
                if (inputCheck()) {
                    showLoadDialog();
                    // Disabling the button blocks a second submit while the request runs;
                    // onPostExecute and onCancelled enable it again.
                    v.setEnabled(false);
                    String title = this.title.getText().toString();
                    String content = this.content.getText().toString();
                    StringBuilder sb = new StringBuilder();
                    // Joins the ticked ids with commas. For example, ids 11, 12 and 13 with the
                    // last two ticked give "12,13,", which the next step trims to "12,13".
                    for (int i = 0; i < itemsIDs.length; i++) {
                        if (selects[i]) {
                            sb.append(itemsIDs[i]).append(",");
                        }
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    String selectClass = sb.toString();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", AppContext.teacherid);
                    params.put("school_id", AppContext.school_id);
                    params.put("publish_type", "message");
                    params.put("title", title);
                    params.put("content", content);
                    // In edit mode the request goes to the save URL with the notice id. The "url"
                    // entry only carries the target and is removed from the map before posting.
                    if (modify) {
                        params.put("url", URLs.savaMessageUrl);
                        params.put("id", cn.getId());
                    } else {
                        params.put("url", URLs.PUBLISHADVICES);
                    }
                    params.put("class_id", selectClass);
                    // The remaining fields are sent empty so every key is present in the request.
                    params.put("thumb", "");
                    params.put("applystime", "");
                    params.put("applymtime", "");
                    params.put("linkman", "");
                    params.put("linktel", "");
                    params.put("type", "");

                    new SendNotification().start(params);
                }
                break;
            case R.id.activity_new_notify_class_button:
            case R.id.activity_new_notify_class_textview:
                // A new dialog is built each time and seeded with the current arrays; setParams
                // copies the ticks, so closing it without the positive button leaves the
                // activity's ticks unchanged.
                selectClassDialog dialog = new selectClassDialog();
                dialog.setParams(items, itemsIDs, selects);
                dialog.show(getSupportFragmentManager(), "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the sending banner when the screen stops so it does not linger over a hidden
        // activity.
        if (mCrouton != null) {
            mCrouton.cancel();
            mCrouton = null;
        }
    }

    /**
     * Static nested fragment with a public no-arg constructor, so the fragment manager can
     * recreate it; its state then comes back from the arguments bundle.
     */
    public static class selectClassDialog extends DialogFragment implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

        private String[] items;
        private boolean[] selects;
        private String[] itemsIDs;

        public selectClassDialog() {

        }

        public void setParams(String[] items, String[] itemsIDs, boolean[] selects) {
            this.items = items;
            this.itemsIDs = itemsIDs;
            // Copies the ticks element by element so toggling boxes in the dialog does not alter
            // the activity's array before confirmation.
            this.selects = new boolean[selects.length];
            for (int i = 0; i < selects.length; i++) {
                this.selects[i] = selects[i];
            }
            // Kept as arguments too, so a recreated screen gets the picker back with its ticks.
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            args.putStringArray("itemsIDs", itemsIDs);
            args.putBooleanArray("selects", this.selects);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After recreation the fields are null because only the arguments survive, so all
            // three arrays are reloaded from them.
            if (items == null) {
                items = getArguments().getStringArray("items");
                itemsIDs = getArguments().getStringArray("itemsIDs");
                selects = getArguments().getBooleanArray("selects");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.t_general_ui_41);
            // The dialog opens with selects as its initial ticks, and the multi-choice callback
            // keeps this array in step with each toggle.
            builder.setMultiChoiceItems(items, selects, this);
            builder.setPositiveButton(R.string.t_general_ui_5, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // which is the row index, which is the same index used by the parallel arrays.
            selects[which] = isChecked;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Hands this dialog's array to the activity, so the next picker and the send step both
            // see the confirmed ticks.
            NewNotifyActivity activity = (NewNotifyActivity) getActivity();
            activity.selects = selects;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selects.length; i++) {
                if (selects[i]) {
                    // The label is built from titles while the request uses ids; for example,
                    // ticks on "A" and "C" show "A,C".
                    sb.append(items[i]).append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                activity.calssTextView.setText(sb.toString());
            } else {
                // With nothing ticked the label is cleared, which makes inputCheck refuse to send.
                activity.calssTextView.setText("");
            }
            dismiss();
        }
    }

    /**
     * Posts the parameter map off the UI thread; its result is the response text at index 1 of the
     * array returned by NetUtils.postRequest.
     */
    private class SendNotification extends BaseTask<Map<String, String>, Void, String> {

        /**
         * Kept so onPostExecute can tell a new post from an edit by comparing it with
         * URLs.PUBLISHADVICES.
         */
        private String url = "";
        private Map<String, String> netParams;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The banner is attached to the main container and is cancelled in onPostExecute,
            // onCancelled or onStop.
            mCrouton = Crouton.show(activity, LayoutInflater.from(activity).inflate(R.layout.new_event_toast, null), R.id.activity_new_notify_main_container, false);
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            // netParams is the same map, so after the removal below it no longer holds "url"
            // either; the success handler reads title, content and class_id from it.
            netParams = params[0];
            url = params[0].get("url");
            params[0].remove("url");
            String[] results = NetUtils.postRequest(NewNotifyActivity.this, this, null, url, null, params[0], null, true);
            // Responses with neither the success nor the failure marker are shown directly from
            // the background thread via the UI-thread toast helper; marked ones are handled in
            // onPostExecute.
            if (!results[1].contains("成功") && !results[1].contains("失败")) {
                ToastUtils.showShortToastOnUI(activity, results[1]);
            }
            return results[1];
        }

        @Override
        protected void onCancelled(String result) {
            // A failed request cancels the task, so onPostExecute does not run.
            if (mCrouton != null) {
                // Repeats the cleanup from onPostExecute so the banner, the loading dialog and the
                // disabled button are all restored.
                mCrouton.cancel(true);
                mCrouton = null;
            }
            closeProgressLoadingDialog();
            action.setEnabled(true);
        }

        @Override
        protected void onPostExecute(final String result) {
            // The banner is cancelled before the base call and the result handling, so it is gone
            // before finish() runs.
            if (mCrouton != null) {
                mCrouton.cancel(true);
                mCrouton = null;
            }
            super.onPostExecute(result);

            closeProgressLoadingDialog();
            action.setEnabled(true);

            if (!StringUtils.isEmpty(result)) {
                // A new notice and an edit show different messages, and only an edit returns the
                // updated bean.
                if (url.equals(URLs.PUBLISHADVICES)) {
                    if (result.contains("成功")) {
                        ToastUtils.showShortToast(activity, R.string.t_info_msg_23);

                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        // The caller receives code 402 with a "result" flag; the analytics event
                        // is sent after finish(), tagged with the school name and company id.
                        setResult(402, intent);
                        finish();
                        
						HashMap<String , String> sendMsg = new HashMap<String ,String>();
                    	sendMsg.put("SCHOOL_NAME", AppContext.companyname+"_"+AppContext.company_id);
                		MobclickAgent.onEvent(activity, "T_Android_Notification", sendMsg);
                    } else if (result.contains("失败")) {
                        ToastUtils.showShortToast(activity, R.string.t_info_msg_24);
                    }
                    
                } else {
                    if (result.contains("成功")) {
                        ToastUtils.showShortToast(activity, R.string.t_info_msg_25);
                        // Convert the sent class ids back to class titles for the edited bean
                        String classid = netParams.get("class_id");
                        if (!StringUtils.isEmpty(classid)) {
                            // Several ids: appends the title of every listed class, each followed
                            // by a comma. For example, "12,13" with titles "A" and "B" gives
                            // "A,B,", the same shape fillData's comma matching expects.
                            if (classid.contains(",")) {
                                String[] split = classid.split(",");
                                if (split != null && split.length > 0) {
                                    String tempClassid = "";
                                    List<String> asList = Arrays.asList(split);
                                    if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
                                        for (ClassBean classBean : AppContext.classInfos) {
                                            if (classBean != null && asList.contains(classBean.getId())) {
                                                tempClassid += classBean.getTitle() + ",";
                                            }
                                        }
                                    }
                                    // Set even when no class matches, in which case the stored ids
                                    // become an empty string.
                                    cn.setIds(tempClassid);
                                }
                            } else {
                                // Single id: the first class with that id supplies its title plus
                                // a comma; if none matches, cn keeps its previous ids.
                                if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
                                    for (ClassBean classBean : AppContext.classInfos) {
                                        if (classBean != null && classid.equals(classBean.getId())) {
                                            cn.setIds(classBean.getTitle() + ",");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Title and description are taken from the sent parameters, so the
                        // returned bean matches what the server was given.
                        cn.setTitle(netParams.get("title"));
                        cn.setDescription(netParams.get("content"));
                        Intent intent = new Intent();
                        // The edited bean goes back under "bean" with the result flag and code
                        // 402, followed by the same analytics event as a new post.
                        intent.putExtra("bean", cn);
                        intent.putExtra("result", true);
                        setResult(402, intent);
                        finish();
                        
						HashMap<String , String> sendMsg = new HashMap<String ,String>();
                    	sendMsg.put("SCHOOL_NAME", AppContext.companyname+"_"+AppContext.company_id);
                		MobclickAgent.onEvent(activity, "T_Android_Notification", sendMsg);
                    } else if (result.contains("失败")) {
                        // The failure marker only shows a message; the screen stays open and the
                        // button is already enabled again for another try.
                        ToastUtils.showShortToast(activity, R.string.t_info_msg_26);
                    }
                }
            }
        }
    }
}
