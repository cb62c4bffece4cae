/*
 * Lets a teacher change their login password. Three fields that accept only letters and digits
 * collect the old password and the new one twice. A chain of checks in onClick rejects bad input
 * with a toast, and ModifyPwdTask posts the change to the server off the main thread. When started
 * with the defaultPassword extra, the old-password field is pre-filled from the Base64 value kept
 * under LoginPassword in the ChildCloudTeacher preferences. The ISCLOSE extra decides whether
 * leaving closes only this screen or every activity on the stack.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 密码修改页面
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText pass_old_edit, pass_new_edit1, pass_new_edit2;
    private Button password_back, password_submit;
    private Activity activity = this;
    /**
     * Read from the ISCLOSE extra: "0" means leaving finishes only this screen, and any other
     * value pops all activities. It is compared with equals, so the extra must be present before
     * back or the title-bar back button is used.
     */
    private String isclose;
    public static final String ISCLOSE = "isclose";
    /**
     * True when the intent's defaultPassword extra is set; it turns on the old-password pre-fill
     * and the back-key exit handling.
     */
    private boolean defaultPassword;

    @Override
    protected void initView() {
        setContentView(R.layout.password);
        // The title bar's right button also submits, because onClick handles it in the same case
        // as password_submit.
        findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);

        password_back = (Button) findViewById(R.id.view_title_bar_left_button);
        password_submit = (Button) findViewById(R.id.password_submit);
        pass_old_edit = (EditText) findViewById(R.id.pass_old_edit);
        pass_new_edit1 = (EditText) findViewById(R.id.pass_new_edit1);
        pass_new_edit2 = (EditText) findViewById(R.id.pass_new_edit2);
        isclose = getIntent().getStringExtra(ISCLOSE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int i = event.getKeyCode();
        // Applies only to the back key while defaultPassword is set; in every case the key still
        // reaches the default handling below after the exit choice made here.
        if (i == KeyEvent.KEYCODE_BACK && defaultPassword) {
            if (isclose.equals("0")) {
                finish();
            } else {
                ActivityManager.getScreenManager().popAllActivity();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        pass_old_edit.addTextChangedListener(new SearchWather(pass_old_edit));
        pass_new_edit1.addTextChangedListener(new SearchWather(pass_new_edit1));
        pass_new_edit2.addTextChangedListener(new SearchWather(pass_new_edit2));
        password_back.setOnClickListener(this);
        password_submit.setOnClickListener(this);
        if (getIntent() != null) {
            // Defaults to false when the extra is absent.
            defaultPassword = getIntent().getBooleanExtra("defaultPassword", false);
        }
        if (defaultPassword) {
            SP sp = new SP(activity, "ChildCloudTeacher", MODE_PRIVATE);
            String password = sp.getString("LoginPassword", null);
            if (!StringUtils.isEmpty(password)) {
                // The stored value is Base64 text, decoded back to the plain password with the
                // platform default charset before it is shown.
                String password1 = new String(Base64.decode(password.getBytes(), Base64.DEFAULT));
                pass_old_edit.setText(password1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_bar_left_button:
            if (isclose.equals("0")) {
                finish();
            } else {
                ActivityManager.getScreenManager().popAllActivity();
            }
            break;
        case R.id.password_submit:
        case R.id.view_title_bar_right_button:
            // Checks run in this order and only the first failure shows a toast. For example, a
            // new password of "abc1" with an empty confirmation passes the first three checks and
            // stops at the fourth.
            if (StringUtils.isEmpty(pass_old_edit.getText().toString())) {
                ToastUtils.showShortToast(activity, R.string.t_general_msg_38);
            } else
            if (StringUtils.isEmpty(pass_new_edit1.getText().toString())) {
                ToastUtils.showShortToast(activity, R.string.t_general_msg_39);
            } else
            if ("88888".equals(pass_new_edit1.getText().toString()) || "123456".equals(pass_new_edit1.getText().toString())
            || "654321".equals(pass_new_edit1.getText().toString())) {
                ToastUtils.showShortToast(activity, R.string.t_general_msg_40);
            } else
            if (StringUtils.isEmpty(pass_new_edit2.getText().toString())) {
                ToastUtils.showShortToast(activity, R.string.t_general_msg_41);
            } else
            if (!pass_new_edit1.getText().toString().equals(pass_new_edit2.getText().toString())) {
                ToastUtils.showShortToast(activity, R.string.t_general_msg_42);
            } else
            if (pass_old_edit.getText().toString().equals(pass_new_edit1.getText().toString())) {
                ToastUtils.showShortToast(activity, R.string.t_general_msg_421);
            } else {
                    // The session token and teacher id come from AppContext, followed by the old
                    // and new passwords as typed.
                    Map<String, String> netParams = new HashMap<String, String>();
                    netParams.put("token", AppContext.token);
                    netParams.put("userid", AppContext.teacherid);
                    netParams.put("teapwd", pass_old_edit.getText().toString());
                    netParams.put("newpwd", pass_new_edit1.getText().toString());
                    
                    new ModifyPwdTask().start(netParams);
            }
            break;
        }
    }
    
    /**
     * Removes every character outside ASCII letters and digits, then trims the rest; for "ab c!9"
     * it returns "abc9". The pattern is compiled again on each call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException{
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    } 
    
/**
 * One watcher per field, each holding the field it rewrites, so the filtered text goes back into
 * the right EditText.
 */
class SearchWather implements TextWatcher {
    private EditText editText;

    public SearchWather(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String editable = editText.getText().toString();
        String str = stringFilter(editable.toString());
        // setText fires onTextChanged again, but the text is already filtered by then, so this
        // comparison fails and the recursion stops after one round. Typing "#" after "a" gives
        // "a", and the cursor moves to the end at position 1.
        if (!editable.equals(str)) {
            editText.setText(str);
            editText.setSelection(str.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}

    /**
     * Shows a loading dialog, posts the parameters on a background thread, then closes the dialog
     * and reports the server's message.
     */
    private class ModifyPwdTask extends BaseTask<Map<String, String>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog();
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            String[] results = NetUtils.postRequest(activity, null, null, URLs.updatepwdUrl, null, params[0], null, true);
            // Only the second element of the response array is used, as the message text to
            // display.
            return results[1];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeLoadDialog();
            if (!StringUtils.isEmpty(result)) {
                ToastUtils.showLongToast(activity, result);
                // Success is recognised from the message text alone; on success the saved password
                // is blanked before the screen closes.
                if(result.contains("成功")){
                    SP sp = new SP(activity, "ChildCloudTeacher", MODE_PRIVATE);
                    sp.commit("LoginPassword", "");
                    finish();
                }
            }
        }

    }
}
