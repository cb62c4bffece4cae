package cc.ixvaVia.childTeacher.account;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.TestSession;

/** Small steps the account and home tests share: typing, opening a started screen, waiting for replies. */
public final class Ui {

    private Ui() {
    }

    /** Types text one character at a time, as a user does (the screens' watchers count on it). */
    public static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    public static void type(Activity a, int id, String text) {
        type((EditText) a.findViewById(id), text);
    }

    /** Clicks a view the way a user can: only when it is enabled. */
    public static void click(Activity a, int id) {
        if (!shadowOf((android.view.View) a.findViewById(id)).checkedPerformClick()) {
            throw new AssertionError("view not clickable: " + a.getResources().getResourceEntryName(id));
        }
    }

    /** Waits for the screen to start another, and returns that Intent. */
    public static Intent started(final Activity a) {
        TestSession.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Hands the finished callee's result back to the caller that started it. */
    public static void giveResult(Activity caller, Activity callee) {
        if (!callee.isFinishing()) {
            throw new AssertionError("screen not finished: " + callee);
        }
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
                shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Opens the screen an Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fails unless the field is a masked password field with this hint. */
    public static void passwordField(Activity a, int id, String hint) {
        EditText edit = (EditText) a.findViewById(id);
        if (!hint.equals(String.valueOf(edit.getHint()))
                || !(edit.getTransformationMethod() instanceof PasswordTransformationMethod)) {
            throw new AssertionError(a.getResources().getResourceEntryName(id) + ": hint " + edit.getHint()
                    + ", masked " + (edit.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }

    /** Waits for a toast with this text. */
    public static void toast(final String text) {
        TestSession.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an AlertDialog other than the one given (null: any). */
    public static AlertDialog dialog(final AlertDialog other) {
        TestSession.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != other);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fails unless each view has room on the screen (neither squeezed to nothing nor pushed off it). */
    public static void onScreen(Activity a, int... ids) {
        for (int id : ids) {
            if (!a.findViewById(id).getGlobalVisibleRect(new Rect())) {
                throw new AssertionError("off screen: " + a.getResources().getResourceEntryName(id));
            }
        }
    }
}
