package cc.ixvaVia.childTeacher.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity;
import cc.ixvaVia.childTeacher.common.MultimediaDAO;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.common.SendBabyNewsUtils;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.upyun.UpYunException;
import cc.ixvaVia.childTeacher.upyun.UpYunUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends queued baby news (动态) in the background, one post at a time. Each start carries one
 * SendBabyNews in "sendBabyNews". The post goes to status 7 (sending), its photos, voice and video
 * are uploaded to UpYun (local paths already uploaded are taken from MultimediaDAO), then it is
 * published to oneAddDynamicUrl and ends at 1 (sent) or 6 (failed). Every change is written to
 * Send_BabyNewsDAO and told to Constants.sendResultListener; the end of each post is broadcast as
 * ACTION_SEND_RESULT for SendBabyNewsReceiver. A failure schedules the retry alarm.
 */
public class SendBabyNewsService extends Service {

	private static final String TAG = "<SendBabyNewsService>";
	/** Broadcast after each post; SendBabyNewsReceiver is registered for it. */
	public static final String ACTION_SEND_RESULT = "cc.ixvaVia.childTeacher.sendbabynews.result";
	private static final String BUCKET = "dorvivio-img";
	private static final String FORM_API_SECRET = "YOUR_UPYUN_FORM_API_KEY";

	private ExecutorService executor;
	/** The listener changes the screen's list, so it is told on the main thread. */
	private final Handler main = new Handler(Looper.getMainLooper());
	private final CustomMultiPartEntity.ProgressListener noProgress = new CustomMultiPartEntity.ProgressListener() {
		@Override
		public void transferred(long num) {
		}
	};
	/** Posts queued but not finished; touched only under the service's lock. */
	private int pending;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final SendBabyNews sbn = intent == null ? null : (SendBabyNews) intent.getSerializableExtra("sendBabyNews");
		if (sbn == null) {
			synchronized (this) {
				if (pending == 0) {
					stopSelf(startId);
				}
			}
			return START_NOT_STICKY;
		}
		sbn.setStartId(startId);
		synchronized (this) {
			pending++;
			Constants.isSending = true;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				send(sbn);
				synchronized (SendBabyNewsService.this) {
					pending--;
					if (pending == 0) {
						Constants.isSending = false;
						stopSelf(startId);
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	private void send(SendBabyNews sbn) {
		setStatus(sbn, 7);
		boolean ok = false;
		try {
			ok = publish(sbn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setStatus(sbn, ok ? 1 : 6);
		if (!ok) {
			final List<String> failed = new ArrayList<String>();
			failed.add(sbn.getInputtime());
			main.post(new Runnable() {
				@Override
				public void run() {
					if (Constants.sendResultListener != null) {
						Constants.sendResultListener.onFailure(failed);
					}
				}
			});
			SendBabyNewsUtils.setTimerTask(this);
		}
		// Addressed to this package, so the manifest receiver gets it on Android 8 and later too.
		Intent result = new Intent(ACTION_SEND_RESULT);
		result.setPackage(getPackageName());
		sendBroadcast(result);
	}

	private void setStatus(final SendBabyNews sbn, int status) {
		sbn.setStatus(status);
		Send_BabyNewsDAO.getInstance().updateStatus(sbn);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (Constants.sendResultListener != null) {
					Constants.sendResultListener.updateStatus(sbn);
				}
			}
		});
	}

	/**
	 * Uploads the media and posts the dynamic. False as soon as any step fails.
	 */
	private boolean publish(SendBabyNews sbn) {
		Map<String, String> params = new HashMap<String, String>();
		SP sp = new SP(this, "ChildCloudTeacher", 0);
		params.put("token", StringUtils.isEmpty(AppContext.token) ? sp.getString("token", null) : AppContext.token);
		params.put("tid", StringUtils.isEmpty(AppContext.teacherid) ? sp.getString("tid", null) : AppContext.teacherid);
		params.put("school_id", StringUtils.isEmpty(AppContext.school_id) ? sp.getString("school_id", null) : AppContext.school_id);
		params.put("bid", sbn.getBabyIds());
		params.put("parids", sbn.getParids());
		params.put("content", sbn.getDescription());

		if (sbn.getImgs() != null && sbn.getImgs().size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sbn.getImgs().size(); i++) {
				String path = upload(sbn.getImgs().get(i), StringUtils.makeToSAVE_KEY_IMG(i));
				if (path == null) {
					return false;
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(path);
			}
			params.put("img_url", sb.toString());
		}
		if (!StringUtils.isEmpty(sbn.getMusic())) {
			String path = upload(sbn.getMusic(), StringUtils.makeToSAVE_KEY_VOICE(0));
			if (path == null) {
				return false;
			}
			params.put("music_url", path);
			params.put("timecount", String.valueOf(sbn.getTimecount()));
		}
		if (!StringUtils.isEmpty(sbn.getMove())) {
			String path = upload(sbn.getMove(), StringUtils.makeToSAVE_KEY_VIDEO(0));
			if (path == null) {
				return false;
			}
			params.put("move", path);
			params.put("movie_length", String.valueOf(sbn.getMovie_length()));
			if (!StringUtils.isEmpty(sbn.getMove_img())) {
				String img = upload(sbn.getMove_img(), StringUtils.makeToSAVE_KEY_VIDEO_IMG(0));
				if (img == null) {
					return false;
				}
				params.put("move_img", img);
			}
		}

		String[] results = NetUtils.postRequest(null, null, null, URLs.oneAddDynamicUrl, null, params, null, true);
		LogUtils.d(TAG, "发送结果----->" + results[1]);
		return results[1] != null && results[1].contains("成功");
	}

	/**
	 * Returns the uploaded file's path relative to the image host ("public/..."), or null when
	 * the upload fails. A local file uploaded before is not sent again.
	 */
	private String upload(String localPath, String saveKey) {
		String upyunPath = MultimediaDAO.getInstance().queryData(localPath);
		if (StringUtils.isEmpty(upyunPath)) {
			String policy;
			try {
				policy = UpYunUtils.makePolicy(saveKey, System.currentTimeMillis() / 1000 + 5000000, BUCKET);
			} catch (UpYunException e) {
				e.printStackTrace();
				return null;
			}
			String signature = UpYunUtils.signature(policy + "&" + FORM_API_SECRET);
			String[] results = NetUtils.upload(policy, signature, BUCKET, localPath, noProgress);
			if (!"IM_000".equals(results[0]) || StringUtils.isEmpty(results[1])) {
				LogUtils.d(TAG, "上传失败----->" + results[1]);
				return null;
			}
			upyunPath = results[1];
			MultimediaDAO.getInstance().updateData(localPath, upyunPath);
		}
		return upyunPath.startsWith("/") ? upyunPath.substring(1) : upyunPath;
	}
}
