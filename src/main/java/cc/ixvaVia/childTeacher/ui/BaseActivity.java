/*
 * Gives each subclassed screen a non-cancellable loading dialog, a fixed setup order run from
 * onCreate, and an entry in ActivityManager's screen stack. The entry is pushed in onCreate and
 * popped in onDestroy. Subclasses show and hide the dialog through showLoadDialog and
 * closeLoadDialog, which skip the call when it would not change anything.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.view.LoadingDialog;

/**
 * 界面基类：onCreate 中依次调用 initView()（设置布局）、setListener()、fillData()；
 * 提供加载对话框，并把界面登记到 ActivityManager 的界面栈中
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is built before initView, so subclasses may already show it from initView or
		// fillData.
		mLoadingDialog = new LoadingDialog(this, "请稍后...");
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		// Because the dialog cannot be cancelled by back or an outside touch, this listener only
		// fires when cancel() is called in code.
		if (this instanceof DialogInterface.OnCancelListener) {
			mLoadingDialog.setOnCancelListener((DialogInterface.OnCancelListener) this);
		}
		// Registered before the subclass setup runs, and matched by popActivity in onDestroy.
		ActivityManager.getScreenManager().pushActivity(this);
		initView();
		setListener();
		fillData();
	}

	/** 设置布局并找到控件 */
	protected abstract void initView();

	/** 设置监听 */
	protected abstract void setListener();

	/** 填充数据 */
	protected void fillData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		// Failures from dismissing are logged and swallowed, so onPause always reaches
		// super.onPause.
		try {
			if (!isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	protected void showLoadDialog() {
		try {
			// Only shows when hidden, so repeated calls still leave a single dialog. It does
			// nothing once the activity is finishing.
			if (!isFinishing() && mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeLoadDialog() {
		try {
			if (!isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 关闭加载对话框（与 closeLoadDialog 相同） */
	protected void closeProgressLoadingDialog() {
		closeLoadDialog();
	}
}
