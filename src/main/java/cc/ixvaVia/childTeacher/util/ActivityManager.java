package cc.ixvaVia.childTeacher.util;

import java.util.Stack;

import android.app.Activity;

/**
 * 打开的界面栈（BaseActivity 在 onCreate 时加入，onDestroy 时移除）
 */
public class ActivityManager {

	private static Stack<Activity> activityStack;
	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** 加入栈顶 */
	public synchronized void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/** 移出栈（不 finish） */
	public synchronized void popActivity(Activity activity) {
		if (activity != null && activityStack != null) {
			activityStack.remove(activity);
		}
	}

	/** 栈顶界面，没有则为 null */
	public synchronized Activity currentActivity() {
		if (activityStack == null || activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/** 是否有该类的界面存在 */
	public synchronized boolean findActivity(Class<?> cls) {
		if (activityStack != null) {
			for (Activity activity : activityStack) {
				if (activity.getClass().equals(cls)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 结束并移除所有界面 */
	public synchronized void popAllActivity() {
		if (activityStack == null) {
			return;
		}
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
