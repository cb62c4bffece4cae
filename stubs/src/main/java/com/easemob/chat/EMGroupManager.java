/*
 * Plain stand-in for the EaseMob chat SDK's EMGroupManager (the SDK is not served by any
 * registry). Groups live only in memory; there is nothing stored to load.
 */
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		// groups are kept in memory only: nothing to load
	}
}
