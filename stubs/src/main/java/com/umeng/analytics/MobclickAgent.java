/*
 * Plain stand-in for Umeng's MobclickAgent (the analytics SDK is not served by any registry).
 * No network: events are recorded in memory, and online parameters are empty ("") unless a test
 * puts them in configParams.
 */
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class MobclickAgent {

	/** One recorded event. */
	public static class Event {
		public final String eventId;
		public final Map<String, String> params;

		Event(String eventId, Map<String, String> params) {
			this.eventId = eventId;
			this.params = params;
		}
	}

	public static final List<Event> events = new ArrayList<Event>();
	public static final Map<String, String> configParams = new HashMap<String, String>();

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		synchronized (events) {
			events.add(new Event(eventId, params == null ? null : new HashMap<String, String>(params)));
		}
	}

	public static String getConfigParams(Context context, String key) {
		synchronized (configParams) {
			String value = configParams.get(key);
			return value == null ? "" : value;
		}
	}
}
