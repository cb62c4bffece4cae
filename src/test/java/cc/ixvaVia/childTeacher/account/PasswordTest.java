/*
 * Covers both ways into the password screen. A login with the seeded password lands on home, which
 * at once opens the screen in its forced form. There, the old password is prefilled, and a valid
 * change is stored and empties the remembered password. From Settings, the screen's checks are
 * tried in order. A value refused by the app beats a wrong old password, then a mismatched pair,
 * then a new password equal to the old field. Only the last submit reaches the server, which
 * refuses the wrong old password.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.PasswordActivity;
import cc.ixvaVia.childTeacher.ui.SettingActivity;

/** The password is changed from Settings, and a login with an initial password forces the change. */
@RunWith(AppTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void initialPasswordForcesChangeFromHome() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ChildCloudTeacher",
                Context.MODE_PRIVATE);
        // Setting fistlogin to false makes this count as a later login, so the guide is skipped
        // and home opens directly, as asserted below.
        sp.edit().putBoolean("fistlogin", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.activity_login_account_edittext, Backend.TEACHER_ACCOUNT);
        Ui.type(login, R.id.activity_login_password_edittext, Backend.PASSWORD);
        ((CheckBox) login.findViewById(R.id.activity_login_save_password_checkbox)).setChecked(true);
        login.findViewById(R.id.activity_login_ok_button).performClick();

        Intent home = Ui.started(login);
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        IndexActivity index = Ui.open(home);
        // Home starts the password screen by itself, with no tap, because the account still has
        // its seeded password.
        Intent forced = Ui.started(index);
        assertEquals(PasswordActivity.class.getName(), forced.getComponent().getClassName());
        // isclose is "1" here and "0" from Settings, and that marks the forced case.
        assertEquals("1", forced.getStringExtra("isclose"));
        PasswordActivity pass = Ui.open(forced);
        // The old-password field is filled with the password just typed at login.
        assertEquals(Backend.PASSWORD, ((EditText) pass.findViewById(R.id.pass_old_edit)).getText().toString());
        Ui.type(pass, R.id.pass_new_edit1, "abc2468");
        Ui.type(pass, R.id.pass_new_edit2, "abc2468");
        pass.findViewById(R.id.password_submit).performClick();

        Ui.toast("密码修改成功");
        assertTrue(pass.isFinishing());
        assertEquals("abc2468", Backend.passwordOf(Backend.TEACHER_ACCOUNT));
        // The box was ticked, yet the remembered password is now empty, so the next start must
        // have the new one typed in.
        assertEquals("", sp.getString("LoginPassword", null));
    }

    @Test
    public void settingsChangeRefusesInitialValueAndWrongOldPassword() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_password).performClick();
        Intent toPass = Ui.started(settings);
        // From Settings, the screen opens with isclose "0".
        assertEquals("0", toPass.getStringExtra("isclose"));
        PasswordActivity pass = Ui.open(toPass);
        Ui.passwordField(pass, R.id.pass_old_edit, "请输入原密码");
        Ui.passwordField(pass, R.id.pass_new_edit1, "请输入新密码");
        Ui.passwordField(pass, R.id.pass_new_edit2, "请再次输入新密码");

        Ui.type(pass, R.id.pass_old_edit, "wrong1");
        Ui.type(pass, R.id.pass_new_edit1, "654321");
        Ui.type(pass, R.id.pass_new_edit2, "654321");
        pass.findViewById(R.id.password_submit).performClick();
        // Both the old password and 654321 are wrong here, yet the t_general_msg_40 message wins,
        // so this check comes before the server's old-password check.
        Ui.toast(pass.getString(R.string.t_general_msg_40));

        ((EditText) pass.findViewById(R.id.pass_new_edit1)).setText("wrong1");
        ((EditText) pass.findViewById(R.id.pass_new_edit2)).setText("wrong2");
        // A mismatched pair is caught next.
        pass.findViewById(R.id.password_submit).performClick();
        Ui.toast("两次输入的新密码不一致");
        ((EditText) pass.findViewById(R.id.pass_new_edit2)).setText("wrong1");
        // A new password equal to the old field's text ("wrong1") is refused. The check compares
        // with what was typed, not with the stored password.
        pass.findViewById(R.id.password_submit).performClick();
        Ui.toast("新密码不能与原密码相同");

        ((EditText) pass.findViewById(R.id.pass_new_edit1)).setText("abc2468");
        ((EditText) pass.findViewById(R.id.pass_new_edit2)).setText("abc2468");
        // Only this valid pair reaches the server, which answers that the old password is wrong;
        // the screen stays open and the stored password is unchanged.
        pass.findViewById(R.id.password_submit).performClick();
        Ui.toast("原密码错误");
        assertFalse(pass.isFinishing());
        assertEquals(Backend.PASSWORD, Backend.passwordOf(Backend.TEACHER_ACCOUNT));
    }
}
