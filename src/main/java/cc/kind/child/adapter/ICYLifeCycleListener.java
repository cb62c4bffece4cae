/*
 * Single teardown callback that the adapters implement to release their data.
 */
package cc.kind.child.adapter;

/**
 *	适配器调用生命周期
 */
public interface ICYLifeCycleListener {
	
	void onDestroy();

}
