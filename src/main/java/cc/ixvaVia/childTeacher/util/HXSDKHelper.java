package cc.ixvaVia.childTeacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;

/**
 * Base of the chat helper: holds the chat account (kept in the default preferences), the
 * notifier, and hands each incoming chat message to onNewMessage. The one instance is the
 * DemoHXSDKHelper that AppContext creates; its constructor makes it the singleton.
 */
public abstract class HXSDKHelper {

	private static final String PREF_HX_ID = "hx_id";
	private static final String PREF_HX_PASSWORD = "hx_password";

	private static HXSDKHelper me;

	protected Context appContext;
	protected HXNotifier notifier;
	private boolean listening;
	private String hxId;
	private String password;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Called from AppContext.onCreate, after the chat SDK's init: binds the helper to the
	 * application and starts listening for chat messages (once, however often it is called).
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context.getApplicationContext();
		notifier = new HXNotifier().init(appContext);
		// read again from this application's preferences
		hxId = null;
		password = null;
		if (!listening) {
			EMChatManager.getInstance().addMessageListener(new EMMessageListener() {
				@Override
				public void onMessage(EMMessage message) {
					onNewMessage(message);
				}
			});
			listening = true;
		}
		return true;
	}

	/** A chat message arrived (on the chat service's thread). */
	protected abstract void onNewMessage(EMMessage message);

	public HXNotifier getNotifier() {
		if (notifier == null) {
			notifier = new HXNotifier();
		}
		return notifier;
	}

	public String getHXId() {
		if (hxId == null && appContext != null) {
			hxId = prefs().getString(PREF_HX_ID, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (appContext != null) {
			prefs().edit().putString(PREF_HX_ID, hxId).commit();
		}
	}

	public String getPassword() {
		if (password == null && appContext != null) {
			password = prefs().getString(PREF_HX_PASSWORD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (appContext != null) {
			prefs().edit().putString(PREF_HX_PASSWORD, password).commit();
		}
	}

	/** Signs out of chat; the stored password is dropped once the sign-out succeeds. */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				setPassword(null);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}
}
