/*
 * Declares one onDestroy hook for an object to release itself at teardown.
 */
package com.dorvivio.sdk.core;

public interface LifeCycleCallback {

	public void onDestroy();
}
