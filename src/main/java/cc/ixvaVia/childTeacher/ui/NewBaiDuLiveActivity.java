/*
 * Plays a live camera stream full screen. initView loads the native libraries and gets the
 * ILivePlayer from the VideoPlayerView. It then registers a playing listener, reads deviceid,
 * shareid and uk from the intent, and calls getdata. getdata posts those three values to
 * URLs.getMonitoringSite and, if the reply's data.url is non-empty, starts the player with it. The
 * loading spinner stays up until onLiving. A request failure, a JSON error or a player error each
 * stop the spinner, show a toast and close the screen; onDestroy stops the player.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.MoveRoundView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorsavex.sdk.api.ILivePlayer;
import com.lorsavex.sdk.api.VideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBaiDuLiveActivity extends BaseActivity {

	private VideoPlayerView mVideoView;
	private int width;
	private LinearLayout loading;
	private MoveRoundView loading_progress;
	private Context context;
	private String deviceid;
	protected int m_DispW, m_DispH;
	private int heigth;
	private String url;
	private String shareid;
	private String uk;

	ILivePlayer player;

	@Override
	protected void initView() {
		context = this;
		// Window features must be requested before setContentView, so both window settings come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		
		try {
		 // The libraries load in this order; the first one that fails skips all those after it.
		 System.loadLibrary("CloudService");
		System.loadLibrary("crypto_topvdn");
		System.loadLibrary("easemobservice");
		System.loadLibrary("ffmpeg_topvdn");
		System.loadLibrary("jplayer_topvdn");
		System.loadLibrary("ssl_topvdn");
		} catch (UnsatisfiedLinkError e) {
			// ARM-only builds that cannot load here (x86, JVM): the screen still opens and the player reports the failed connection.
		}

		setContentView(R.layout.myvideoplay_activity);
		mVideoView = (VideoPlayerView) findViewById(R.id.baiud_video_view);
		loading = (LinearLayout) findViewById(R.id.loading_layout);
		loading_progress = (MoveRoundView) findViewById(R.id.loading_progress1);
		loading_progress.start();
		// getdata and onDestroy reach the stream through this player, which comes from the view.
		player =(ILivePlayer) mVideoView.getPlayer();
		mVideoView.setPlayerType(1);
		/**
		 * 注册播放状态
		 */
		player.setOnPlayingListener(new ILivePlayer.OnPlayingListener() {

			@Override
			public void onStoping() {

			}

			@Override
			public void onPreparing() {

			}

			@Override
			public void onLiving(long time) {
				// Only the first live callback ends the loading state; the preparing and
				// connecting callbacks do nothing, so the spinner keeps running through them.
				loading_progress.stop();
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onError(int error, String msg) {
				loading_progress.stop();
				loading.setVisibility(View.GONE);
				// Shows the player's message with its error code, then closes the activity.
				ToastUtils.showShortToast(context, msg + " 错误码为：" + error);
				finish();
			}

			@Override
			public void onDeviceOffline() {

			}

			@Override
			public void onConnecting() {

			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		heigth = dm.heightPixels;

		mVideoView.requestFocus();

		if (getIntent() != null) {
			deviceid = getIntent().getStringExtra("deviceid");
			shareid = getIntent().getStringExtra("shareid");
			uk = getIntent().getStringExtra("uk");

		}

		getdata();

	}
	private void getdata(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("shareid", shareid);
		params.addBodyParameter("deviceid", deviceid);
		params.addBodyParameter("uk", uk);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLs.getMonitoringSite, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a request failure, the spinner stops, the library's message is toasted and
				// the screen closes.
				loading_progress.stop();
				loading.setVisibility(View.GONE);
				ToastUtils.showShortToast(context, arg1);
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					JSONObject data = jb.optJSONObject("data");
					// A missing data object yields an empty string. An empty url starts nothing,
					// so the spinner keeps running.
					String playUrl = data != null ? data.optString("url") : "";
					if (playUrl != null && !playUrl.equals("")) {
						player.play(deviceid, playUrl, (short) 500);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading_progress.stop();
					loading.setVisibility(View.GONE);
					ToastUtils.showShortToast(context, e.getMessage());
					finish();
				}
			}
		});
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Landscape fills the parent. Otherwise the height is 9/16 of m_DispW and the width is derived
	 * back from it; for example, m_DispW 1080 gives height 607 and width 607*16/9 = 1079 by
	 * integer division.
	 */
	private void setDisplay(boolean bLandscape) {
		int oif_width = ViewGroup.LayoutParams.MATCH_PARENT;
		int oif_height = ViewGroup.LayoutParams.MATCH_PARENT;
		if (bLandscape == false) {
			oif_height = m_DispW * 9 / 16;
			oif_width = oif_height * 16 / 9;
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoView.getLayoutParams();
		params.height = oif_height;
		params.width = oif_width;
		mVideoView.requestLayout();
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();  
		// Stops the stream whenever the activity is destroyed, including after finish() from one
		// of the error paths.
		player.stop();
	}



}
