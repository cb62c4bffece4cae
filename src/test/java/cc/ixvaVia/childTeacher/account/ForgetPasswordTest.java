/*
 * Follows the forgotten-password flow from the login screen: the phone number, its confirmation
 * dialog, the SMS code, a new password pair, and then back to login. Each screen is built from the
 * Intent its predecessor started, so the steps run in the app's own order. The run ends by
 * checking the stored password and logging in with it. A second test only checks that a number set
 * in one go reaches the confirmation dialog.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.ForgetPhoneActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.RegisVerificationActivity;
import cc.ixvaVia.childTeacher.ui.SetPasswordActivity;

/** A registered phone proves itself with an SMS code and sets a new password. */
@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {

    @Before
    public void setUp() {
        // reset follows start so that each test begins from the seeded accounts; the first test
        // changes TEACHER_ACCOUNT's password, and other tests log in with Backend.PASSWORD.
        Backend.start();
        Backend.reset();
    }

    @Test
    public void resetPasswordBySmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.log_forgetpass).performClick();
        ForgetPhoneActivity phone = Ui.open(Ui.started(login));
        assertEquals("返回", Ui.text(phone, R.id.back));
        assertEquals("请输入手机号", ((EditText) phone.findViewById(R.id.forgetpass_edit)).getHint().toString());
        assertEquals("下一步", Ui.text(phone, R.id.forgetpass_next));
        Ui.type(phone, R.id.forgetpass_edit, Backend.TEACHER_ACCOUNT);
        Ui.click(phone, R.id.forgetpass_next);
        // The negative button is the one that continues here: the next step expects the phone
        // screen to have started the code screen.
        Ui.press(Ui.dialog(null), DialogInterface.BUTTON_NEGATIVE);

        Intent toCode = Ui.started(phone);
        // type "1" marks the reset flow; RegisterTest expects "0" when registration reaches the
        // same code screen.
        assertEquals("1", toCode.getStringExtra("type"));
        RegisVerificationActivity code = Ui.open(toCode);
        // The code is read back from the backend for this number, so the test never relies on a
        // fixed code.
        Ui.type(code, R.id.verification_edit, Backend.smsCode(Backend.TEACHER_ACCOUNT));
        Ui.click(code, R.id.verification_next);

        SetPasswordActivity pass = Ui.open(Ui.started(code));
        // In this flow the hint line is shown; registration keeps the same view GONE.
        assertEquals(View.VISIBLE, pass.findViewById(R.id.setpass_hint).getVisibility());
        assertEquals("请为该手机号设置新的登录密码，至少6位", Ui.text(pass, R.id.setpass_hint));
        Ui.type(pass, R.id.setpass_edit, "new2468");
        Ui.type(pass, R.id.setpassAgain_edit, "new2468");
        Ui.click(pass, R.id.setpass_next);

        assertEquals(LoginActivity.class.getName(), Ui.started(pass).getComponent().getClassName());
        // All three steps finish once the password is set, so back does not lead back into the
        // flow.
        assertTrue(phone.isFinishing() && code.isFinishing() && pass.isFinishing());
        assertEquals("new2468", Backend.passwordOf(Backend.TEACHER_ACCOUNT));
        // TestSession.login fails unless a token arrives, so this proves the new password works
        // end to end.
        TestSession.login(Backend.TEACHER_ACCOUNT, "new2468");
    }

    /** A registered number pasted whole, not typed, enables 下一步 and is asked to be confirmed. */
    @Test
    public void pastedNumberEnablesNext() {
        ForgetPhoneActivity phone = Robolectric.buildActivity(ForgetPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.forgetpass_edit)).setText(Backend.TEACHER_ACCOUNT);
        Ui.click(phone, R.id.forgetpass_next);
        // The message's last line is the number, which shows that the text set on the field was
        // read when 下一步 was clicked.
        String message = shadowOf(Ui.dialog(null)).getMessage().toString();
        assertTrue(message, message.endsWith("\n" + Backend.TEACHER_ACCOUNT));
    }
}
