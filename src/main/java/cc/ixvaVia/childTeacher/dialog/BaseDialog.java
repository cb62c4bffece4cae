/*
 * A Dialog whose key handling a caller can take over through a pluggable listener, and whose
 * window, once shown, fills the width of the hosting Activity's display and the full height. The
 * context given to any constructor is kept and later cast to Activity in show, so it must be an
 * Activity.
 */
package cc.ixvaVia.childTeacher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class BaseDialog extends Dialog {

    private onKeyDownListner monKeyDownListner;

    public void setOnKeyDownListener(onKeyDownListner mListner) {
        monKeyDownListner = mListner;
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    private Context mActivity;

    private void init(Context context) {
        mActivity = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no listener set, the default Dialog key handling runs. With a listener set, its
        // return value alone decides whether the key counts as handled, and the superclass never
        // sees the key.
        return monKeyDownListner == null ? super.onKeyDown(keyCode, event) : monKeyDownListner.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();

        // This is sized after super.show() so the layout applies to the window as shown.
        getWindow().setLayout(
                ((Activity) mActivity).getWindowManager().getDefaultDisplay().getWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public interface onKeyDownListner {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
}
