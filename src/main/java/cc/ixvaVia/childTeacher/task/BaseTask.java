/*
 * start runs the task on the shared thread pool, so several tasks run at once instead of waiting
 * in turn.
 */
package cc.ixvaVia.childTeacher.task;

import android.os.AsyncTask;

/**
 * 异步任务基类：start() 在线程池上执行，多个页面的加载不会相互排队
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final void start(Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
