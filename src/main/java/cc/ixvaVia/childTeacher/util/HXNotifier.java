package cc.ixvaVia.childTeacher.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;

/**
 * Tells the user about a new chat message: vibrates and plays the default notification tone, as
 * the phone's ringer mode allows (silent: nothing; vibrate: vibration only). Alerts closer than a
 * second apart are merged into one.
 */
public class HXNotifier {

	private static final long[] VIBRATION_PATTERN = new long[] { 0, 180, 80, 120 };
	private static final long MIN_INTERVAL = 1000;

	private Context appContext;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private long lastNotifyTime;

	public HXNotifier init(Context context) {
		appContext = context.getApplicationContext();
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		return this;
	}

	/**
	 * @param message the message that arrived, or null for an alert without one
	 */
	public synchronized void viberateAndPlayTone(EMMessage message) {
		if (appContext == null) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastNotifyTime < MIN_INTERVAL) {
			return;
		}
		lastNotifyTime = now;
		int ringerMode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		try {
			if (vibrator != null) {
				vibrator.vibrate(VIBRATION_PATTERN, -1);
			}
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(appContext, uri);
				if (ringtone != null && !ringtone.isPlaying()) {
					ringtone.play();
				}
			}
		} catch (Exception e) {
			LogUtils.e("HXNotifier", "vibrate or tone failed: " + e);
		}
	}
}
