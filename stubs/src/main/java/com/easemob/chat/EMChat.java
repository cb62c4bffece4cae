/*
 * Plain stand-in for the EaseMob chat SDK's EMChat (the SDK is not served by any registry).
 * No network and no native code: it only remembers the application context and the debug flag.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
