/*
 * Follows registration from the login screen's register button: a new number, its confirmation
 * dialog, the SMS code, then the password pair. It ends on the profile screen with the number
 * passed along and the password stored. A second test builds each screen directly from a hand-made
 * Intent and checks three refusals: a taken number, a wrong code and a mismatched pair. Nothing is
 * stored for the new number. A third test checks that text set in one go still lets 下一步 move on
 * from the number and code screens.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.RegisPhoneActivity;
import cc.ixvaVia.childTeacher.ui.RegisVerificationActivity;
import cc.ixvaVia.childTeacher.ui.Regis_PerfectInformation_Activity;
import cc.ixvaVia.childTeacher.ui.SetPasswordActivity;

/** A new phone number gets an SMS code, sets a password and the account is created. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    /**
     * The number registered by the first test; no other test here keeps it registered.
     */
    private static final String MOBILE = "13900000009";

    @Before
    public void setUp() {
        Backend.start();
        // reset runs for each test, so the number is unregistered again even after the first test
        // has registered it.
        Backend.reset();
    }

    @Test
    public void registerByPhoneCodeAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regisBtn).performClick();
        RegisPhoneActivity phone = Ui.open(Ui.started(login));
        assertEquals("返回", Ui.text(phone, R.id.back));
        assertEquals("下一步", Ui.text(phone, R.id.regisphone_next));
        Ui.type(phone, R.id.regisphone_edit, MOBILE);
        Ui.click(phone, R.id.regisphone_next);
        // The negative button continues the flow; the next step expects the code screen to have
        // been started.
        Ui.press(Ui.dialog(null), DialogInterface.BUTTON_NEGATIVE);

        Intent toCode = Ui.started(phone);
        // type "0" marks registration, against "1" in the forgotten-password flow.
        assertEquals("0", toCode.getStringExtra("type"));
        RegisVerificationActivity code = Ui.open(toCode);
        assertEquals("下一步", Ui.text(code, R.id.verification_next));
        // The code comes from the backend for this number, so no fixed value is assumed.
        Ui.type(code, R.id.verification_edit, Backend.smsCode(MOBILE));
        Ui.click(code, R.id.verification_next);

        SetPasswordActivity pass = Ui.open(Ui.started(code));
        Ui.passwordField(pass, R.id.setpass_edit, "请输入新密码");
        Ui.passwordField(pass, R.id.setpassAgain_edit, "请再次输入新密码");
        // In registration the hint stays GONE and the button reads 确定 rather than 下一步.
        assertEquals(View.GONE, pass.findViewById(R.id.setpass_hint).getVisibility());
        assertEquals("确定", Ui.text(pass, R.id.setpass_next));
        Ui.type(pass, R.id.setpass_edit, "abc2468");
        Ui.type(pass, R.id.setpassAgain_edit, "abc2468");
        Ui.click(pass, R.id.setpass_next);

        // Registration ends on the profile screen, not on login, and carries the number along.
        Intent profile = Ui.started(pass);
        assertEquals(Regis_PerfectInformation_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals(MOBILE, profile.getStringExtra("phonenumber"));
        assertEquals("abc2468", Backend.passwordOf(MOBILE));
        // All three steps finish, so back does not return into the flow.
        assertTrue(phone.isFinishing() && code.isFinishing() && pass.isFinishing());
    }

    @Test
    public void takenNumberWrongCodeAndMismatchAreRefused() {
        RegisPhoneActivity phone = Robolectric.buildActivity(RegisPhoneActivity.class).setup().get();
        Ui.type(phone, R.id.regisphone_edit, Backend.TEACHER_ACCOUNT);
        Ui.click(phone, R.id.regisphone_next);
        // The seeded teacher's number is taken, so the flow stops on the phone screen with this
        // toast.
        Ui.toast("手机号已存在!");

        // One Intent serves both later screens, carrying the number and type "0" that the phone
        // screen would pass.
        Intent i = new Intent().putExtra("phonenumber", MOBILE).putExtra("type", "0");
        RegisVerificationActivity code = Robolectric.buildActivity(RegisVerificationActivity.class, i).setup().get();
        // No code was requested for this number in this test, so 000000 is not an issued code.
        Ui.type(code, R.id.verification_edit, "000000");
        Ui.click(code, R.id.verification_next);
        Ui.toast("验证码错误");

        SetPasswordActivity pass = Robolectric.buildActivity(SetPasswordActivity.class, i).setup().get();
        Ui.type(pass, R.id.setpass_edit, "abc2468");
        Ui.type(pass, R.id.setpassAgain_edit, "abc2469");
        // The two passwords differ in their last digit.
        Ui.click(pass, R.id.setpass_next);
        Ui.toast("两次输入密码不一致");
        // passwordOf is null for the new number, so nothing was registered by any of the three
        // refused steps.
        assertNull(Backend.passwordOf(MOBILE));
    }

    /** A number and then a code pasted whole, not typed, enable 下一步 on both screens. */
    @Test
    public void pastedNumberAndCodeEnableNext() {
        RegisPhoneActivity phone = Robolectric.buildActivity(RegisPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.regisphone_edit)).setText(MOBILE);
        Ui.click(phone, R.id.regisphone_next);
        // The same confirmation dialog appears for a number that was set in one go.
        Ui.press(Ui.dialog(null), DialogInterface.BUTTON_NEGATIVE);

        RegisVerificationActivity code = Ui.open(Ui.started(phone));
        ((EditText) code.findViewById(R.id.verification_edit)).setText(Backend.smsCode(MOBILE));
        Ui.click(code, R.id.verification_next);
        // Only the started class is checked, since the first test covers the password step.
        assertEquals(SetPasswordActivity.class.getName(), Ui.started(code).getComponent().getClassName());
    }
}
