/*
 * Gives fragments a cached host activity and a loading dialog, and runs subclass setup only after
 * the host's onCreate has finished. activity is set in onAttach, so it is usable from onCreateView
 * onward. mLoadingDialog only exists from onActivityCreated on, and the show and close helpers
 * check for that.
 */
package cc.ixvaVia.childTeacher.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cc.ixvaVia.childTeacher.view.LoadingDialog;

/**
 * Fragment 基类：视图创建后依次调用 findViewById()、setListener()、fillData()；
 * 提供宿主界面 activity 与加载对话框
 */
public abstract class BaseFragment extends Fragment {

	protected FragmentActivity activity;

	protected LoadingDialog mLoadingDialog;

	/** activity is set here already: DynamicManageFragment.onCreateView binds a service through it. */
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Until this line mLoadingDialog is null, so show or close calls made earlier do nothing.
		mLoadingDialog = new LoadingDialog(activity, "请稍后...");
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		findViewById();
		setListener();
		fillData();
	}

	/** 找到控件（getView() 已可用） */
	protected abstract void findViewById();

	/** 设置监听 */
	protected void setListener() {
	}

	/** 填充数据 */
	protected void fillData() {
	}

	protected void showLoadDialog() {
		try {
			// Requires a host that is attached and not finishing. Any dialog error is logged
			// instead of thrown.
			if (activity != null && !activity.isFinishing() && mLoadingDialog != null
					&& !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeLoadDialog() {
		try {
			if (activity != null && !activity.isFinishing() && mLoadingDialog != null
					&& mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
