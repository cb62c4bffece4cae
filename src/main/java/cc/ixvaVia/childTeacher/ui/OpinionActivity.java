/*
 * Screen for sending a feedback message. The user types into a text field and taps the title bar's
 * right button or the submit button. An empty field shakes instead of sending; otherwise a
 * background task posts the text along with the stored token, teacher id and phone number to the
 * feedback URL. A response status of 1001 shows a success toast, returns result code 100 and
 * closes the screen; any other status shows a failure toast. The keyboard opens shortly after data
 * is filled, and the loading dialog is dismissed on pause.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OpinionActivity extends BaseActivity {
    private Activity activity = this;
    private EditText et_text;
    private LoadingDialog progressDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_opinion);
        et_text = ((EditText) findViewById(R.id.opinion_et_text));
        et_text.requestFocus();
        findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_setting_ui_7);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
        findViewById(R.id.password_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_title_bar_left_button:
                finish();
                break;
            case R.id.view_title_bar_right_button:
            case R.id.password_submit:
                // The blank check runs on the raw text, and a blank field only plays the shake
                // animation, so nothing is sent.
                if (StringUtils.isEmpty(et_text.getText().toString())) {
                    Animation an = AnimationUtils.loadAnimation(activity, R.anim.cycle_shake);
                    et_text.startAnimation(an);
                } else {
                    // The text is the task's only argument and is read back as params[0] in
                    // doInBackground.
                    new SubmitOpinion().start(new String[]{et_text.getText().toString()});
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void fillData() {
        super.fillData();
        // The keyboard request runs once, 200 ms later, on the timer's own thread. The timer then
        // cancels itself so it does not stay alive after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_text, 0);
                timer.cancel();

            }
        }, 200);
    }

    @Override
    protected void onPause() {
        // The null and isShowing checks skip a dialog that was never shown. Any exception from
        // dismiss is only printed, so super.onPause always runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    // 提交意见
    private class SubmitOpinion extends BaseTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The status stays 0 if the request result cannot be parsed or lacks "data" or
            // "responseStatus". Because 0 is not 1001, onPostExecute then shows the failure toast.
            int responseStatus = 0;
            Map<String, String> netParams = new HashMap<String, String>();
            netParams.put("token", AppContext.token);
            netParams.put("userid", AppContext.teacherid);
            netParams.put("content", params[0]);
            netParams.put("tel", AppContext.tel);
            String[] results = NetUtils.postRequest(activity, null, mLoadingDialog, URLs.addFeedBackUrl, null, netParams, null, false);
            try {
                // The third element of the request result is parsed as JSON shaped like
                // {"data":{"responseStatus":n}}. A null or malformed value throws here and is
                // caught below.
                JSONObject resultJson = new JSONObject(results[2]);
                JSONObject msg = resultJson.getJSONObject("data");
                responseStatus = msg.getInt("responseStatus");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStatus;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            closeLoadDialog();
            // Only status 1001 counts as success. For example, a body whose responseStatus is 1002
            // shows the failure toast, and the screen stays open.
            if (result == 1001) {
                ToastUtils.showLongToast(activity, R.string.t_general_msg_21);
                Intent intent = new Intent();
                intent.putExtra("result", true);
                // The caller receives result code 100 with the boolean extra "result" set to true
                // before this screen finishes.
                setResult(100, intent);
                finish();
            } else {
                ToastUtils.showLongToast(activity, R.string.t_general_msg_22);
            }
        }

    }

}
