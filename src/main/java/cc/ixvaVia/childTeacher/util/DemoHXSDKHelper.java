package cc.ixvaVia.childTeacher.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;

import com.easemob.chat.EMMessage;

/**
 * The app's chat helper. Keeps the chat contacts and the screens that show chat state
 * (pushActivity). When a message arrives it broadcasts MESSAGE_RECEIVED_ACTION, which
 * IndexActivity and Contact2Activity listen for, and, while one of those screens is open,
 * vibrates and plays the tone.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** The same action IndexActivity and Contact2Activity register for. */
	public static final String MESSAGE_RECEIVED_ACTION = "cc.ixvaVia.childTeacher.MESSAGE_RECEIVED_ACTION";

	private Map<String, User> contactList;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void pushActivity(Activity activity) {
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				activityList.add(0, activity);
			}
		}
	}

	@Override
	protected void onNewMessage(EMMessage message) {
		if (appContext == null) {
			return;
		}
		appContext.sendBroadcast(new Intent(MESSAGE_RECEIVED_ACTION));
		if (hasOpenActivity()) {
			getNotifier().viberateAndPlayTone(message);
		}
	}

	/** Drops the finished screens and tells whether any is still open. */
	private boolean hasOpenActivity() {
		synchronized (activityList) {
			Iterator<Activity> it = activityList.iterator();
			while (it.hasNext()) {
				if (it.next().isFinishing()) {
					it.remove();
				}
			}
			return !activityList.isEmpty();
		}
	}
}
