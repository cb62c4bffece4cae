/*
 * Plays short voice clips, mostly inside list rows, and keeps one row's icon, spinner and
 * countdown text in step with playback. onClick picks the source: an http or https url maps to an
 * MD5-named .amr file in the music cache directory, which plays if FileDownloadDAO reports state 2
 * and is downloaded otherwise; any other string is treated as a local path. Only one clip plays at
 * a time: mPlayingUrl and mAudioHolder name the current clip and its row, and releaseMediaPlayer
 * resets the player, the animation and the timer. In list mode the adapter must call onGetView for
 * each bound row, so the iv_audio tag tracks the row's url and guards against recycled rows.
 */
package cc.ixvaVia.childTeacher.help;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.FileDownloadDAO;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 语音播放帮助类
 */
public class AudioHelper {
    protected static final String TAG = "<AudioUtils>";
    private MediaPlayer mMediaPlayer;//播放器
    private Context mContext;//上下文环境
    private AudioViewHolder mAudioHolder;//持有者

    /**
     * @param context    上下文环境
     * @param normalRes  正常状态的图片资源
     * @param animRes    动画状态的图片资源
     * @param needInit   是否是listview里面
     */
    public AudioHelper(Context context, int normalRes, int animRes,
                       boolean needInit) {
        mContext = context;
        mBkgRes = normalRes;
        mBkgAnimRes = animRes;
        isNeedInit = needInit;
    }

    private int mBkgRes;//普通状态的图片
    private int mBkgAnimRes;//动画状态的图片
    private String mPlayingUrl;//媒体的url
    private boolean isPlaying;//播放状态
    /**
     * When true, spinner and playback changes first compare the row's iv_audio tag with the url.
     */
    private boolean isNeedInit;//在listview里面有用
    private AnimationDrawable mAnimationDrawable;//动画
    private CountTimer mCountTimer;//计时器

    /**
     * 初始化播放媒体的状态
     *
     * @param musicUrl
     */
    private void initMusicView(String musicUrl) {
        if (mAudioHolder == null || mAudioHolder.view_voice == null) {
            return;
        }

        // In list mode the spinner is hidden only if the row still shows this url. For example, if
        // A's download finishes after the row has been rebound to B, the tag is B and the row is
        // left alone.
        if (isNeedInit) {
            if (musicUrl != null && musicUrl.equals(mAudioHolder.iv_audio.getTag())) {
                mAudioHolder.pb_audio.setVisibility(View.GONE);
                mAudioHolder.iv_audio.setVisibility(View.VISIBLE);
            }
        } else {
            mAudioHolder.pb_audio.setVisibility(View.GONE);
            mAudioHolder.iv_audio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始播放媒体
     *
     * @param musicFile
     * @param musicTime
     */
    private void playAudio(File musicFile, final int musicTime) {
        // A second call is ignored while a clip counts as playing; onClick releases the player
        // before starting another.
        if (isPlaying) {
            return;
        }

        if (mAudioHolder == null || mPlayingUrl == null) {
            return;
        }

        // If the row has been recycled to another url, nothing plays.
        if (isNeedInit) {
            if (!mPlayingUrl.equals(mAudioHolder.iv_audio.getTag()))
                return;
        }
        // isPlaying is set before prepare, so a clip still preparing already counts as playing,
        // and a click in that time releases it.
        isPlaying = true;
        setAnimationDrawable();

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player is given the file descriptor, and the stream can be closed straight after
            // setDataSource because MediaPlayer keeps its own copy of the descriptor.
            FileInputStream fis = new FileInputStream(musicFile);
            try {
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // On any setup failure the user sees a toast, and the release resets isPlaying and the
            // icon.
            e.printStackTrace();
            ToastUtils.showShortToast(mContext, "播放音频出错，可能该文件不存在~");
            releaseMediaPlayer();
            return;
        }

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // A callback from a player that was released or replaced while preparing does
                // nothing, and neither does one that arrives after the row was detached.
                if (mAudioHolder != null && player == mMediaPlayer) {
                    getAnimationDrawable();
                    startAnimationDrawable();
                    // The timer shows whole seconds left. For example, musicTime 5 gives 5000 ms
                    // with 1000 ms ticks, so the text reads about 4'', 3'' and so on, and onFinish
                    // restores 5''.
                    mCountTimer = new CountTimer(1000 * musicTime, 1000, musicTime);
                    mCountTimer.start();
                    // The completion listener is attached before start, so the end of the clip
                    // always triggers the release.
                    mMediaPlayer.setOnCompletionListener(new MusicCompletionListener());
                    mMediaPlayer.start();
                }
            }
        });

    }

    /**
     * 音频动画的开始
     */
    private void startAnimationDrawable() {
        // The animation starts only when it is not already running, so repeated calls from
        // onGetView do not restart it.
        if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    /**
     * 设置动画
     */
    private void setAnimationDrawable() {
        mAudioHolder.iv_audio.setBackgroundResource(mBkgAnimRes);
    }

    /**
     * 得到动画
     */
    private void getAnimationDrawable() {
        // Only an AnimationDrawable is kept; any other background leaves mAnimationDrawable as it
        // was.
        Drawable drawable = mAudioHolder.iv_audio.getBackground();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) drawable;
        }
    }

    /**
     * 下载声音
     *
     * @param audioUrl
     * @param musicTime
     * @param musicFile
     */
    private void downloadVoice(final String audioUrl, final int musicTime, final File musicFile) {
        if (!NetUtils.checkNetwork(mContext)) {
            ToastUtils.showShortToast(mContext, R.string.t_net_msg5);
            return;
        }
        FinalHttp fh = new FinalHttp();
        fh.download(StringUtils.makeToUpyunKey2(audioUrl), null, musicFile.getAbsolutePath(), false, new AjaxCallBack<File>() {
            // The url is captured for each download, so the callbacks record and compare against
            // the clip that started it even after mPlayingUrl changes.
            private String url = audioUrl;

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "音频下载成功----->");
                }
                if (file != null && file.exists()) {
                    // State 2 marks the download complete. File.hashCode derives from the path, so
                    // the hash that onClick later computes for the same url's file matches the one
                    // stored here.
                    FileDownloadDAO.getInstance().updateData(url, file.length(), file.hashCode(), 2);
                    // The clip plays only if it is still the last one clicked. For example, click
                    // A and then B while A downloads: A's record is saved but A does not play.
                    if (url.equals(mPlayingUrl)) {
                        playAudio(file, musicTime);
                    }
                } else {
                    // A missing file drops the record, so the next click downloads again.
                    FileDownloadDAO.getInstance().deleteData(url);
                }
                initMusicView(url);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                initMusicView(url);
                ToastUtils.showLongToast(mContext, "抱歉，音频下载失败，请重试！");
                FileDownloadDAO.getInstance().deleteData(url);
            }

            @Override
            public void onStart() {
                // The download is recorded when it starts and updated with state 1 while loading,
                // which onClick treats as in progress.
                FileDownloadDAO.getInstance().insertData(url, 0.00, 0, 0);
            }

            @Override
            public void onLoading(long count, long current) {
                FileDownloadDAO.getInstance().updateData(url, current, 0, 1);
            }
        });
    }

    /**
     * 适配器获取View后调用--->重置
     *
     * @param musicUrl
     * @param musicTime
     * @param audioViewHolder
     */
    public void onGetView(String musicUrl, int musicTime, AudioViewHolder audioViewHolder) {
        // The duration is shown in seconds; 12 is shown as 12''.
        audioViewHolder.tv_audio_time.setText(String.format("%s''", musicTime));//秒单位
        // Row fix-ups matter only while a clip plays in list mode.
        if (isPlaying && isNeedInit) {
            // The row is being rebound to a different item, so it must not keep the playing look.
            if (!mPlayingUrl.equals(musicUrl)) {
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "clear=====>" + musicUrl);
                }
                // This row now shows another item. If it is the playing row's holder, detaching it
                // stops the timer and callbacks from writing to it, and the stale spinner and
                // animation are reset.
                if (mAudioHolder == audioViewHolder) {
                    mAudioHolder = null;
                }

                // 1.view的progressbar --播放中断的显示不显示，查看是否有过该文件的
                if (audioViewHolder.pb_audio.getVisibility() == View.VISIBLE) {
                    audioViewHolder.pb_audio.setVisibility(View.GONE);
                }
                // 2.view的动画 --
                Drawable obj = audioViewHolder.iv_audio.getBackground();
                if (obj != null && obj instanceof AnimationDrawable) {
                    AnimationDrawable anim = (AnimationDrawable) obj;
                    if (anim != null && anim.isRunning()) {
                        anim.stop();
                        audioViewHolder.iv_audio.setBackgroundResource(mBkgRes);
                    }
                }
            } else {
                // 播放的是原来的那个
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "update=====>" + musicUrl);
                }

                // The row now bound to the playing url becomes the holder again, so the timer and
                // release update the visible row.
                mAudioHolder = audioViewHolder;
                // 1.播放图片
                Drawable obj = audioViewHolder.iv_audio.getBackground();
                // A recycled row may show the normal icon, so the animated background is applied
                // again and its drawable fetched before it starts.
                if (obj == null || !(obj instanceof AnimationDrawable)) {
                    setAnimationDrawable();
                    getAnimationDrawable();
                }
                // 2.如果在播放或者播放暂停中
                startAnimationDrawable();
            }
        }

        audioViewHolder.iv_audio.setTag(musicUrl); // 这一步证明，所有listview的item执行了这一步。将url设置成了每一个view的tag。
    }

    /**
     * 播放音乐
     *
     * @param musicUrl
     * @param musicTime
     * @param audioViewHolder
     */
    public void onClick(String musicUrl, final int musicTime, AudioViewHolder audioViewHolder) {

        if (audioViewHolder == null || audioViewHolder.view_voice == null) {
            return;
        }

        // While a clip plays, any click stops it. A click on the same url acts as a stop toggle
        // and returns.
        if (isPlaying) {
            if (LogUtils.DEBUG) {
                LogUtils.d(TAG, "停止当前，播放另一个------->");
            }
            // 播放中点击**
            releaseMediaPlayer();

            if (musicUrl.equals(mPlayingUrl)) {
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "点击了同一个按钮，停止播放------->");
                }
                return;
            }
        }

        // The url and row are recorded before the source is chosen, so the download callbacks can
        // check whether their clip is still wanted.
        mPlayingUrl = musicUrl; // 当前
        mAudioHolder = audioViewHolder;

        // 根据url路径查询是否下载
        if (musicUrl.startsWith("http://") || musicUrl.startsWith("https://")) {
            // The spinner stays visible until initMusicView hides it for this url.
            mAudioHolder.pb_audio.setVisibility(View.VISIBLE);

            Constants.checkSD(mContext);
            // The same url always maps to the same cache file, its MD5 plus .amr.
            File musicFile = new File(Constants.MusicCacheDir, MD5Utils.md5(musicUrl) + ".amr");

            if (musicFile.exists()) {
                int hash = musicFile.hashCode();
                // Result 0 means no record and starts a download, 1 means a download is in
                // progress and does nothing, 2 means the file is complete and plays. Any other
                // value does nothing.
                int result = FileDownloadDAO.getInstance().queryData(musicUrl, hash);
                switch (result) {
                    case 0:
                        // 不存在数据库中
                        if (LogUtils.DEBUG) {
                            LogUtils.d(TAG, "音频不存在，从网络下载");
                        }
                        downloadVoice(musicUrl, musicTime, musicFile);
                        break;
                    case 1:
                        // 数据库中记录为正在下载
                        if (LogUtils.DEBUG) {
                            LogUtils.d(TAG, "音频不存在，正在下载中");
                        }
                        break;
                    case 2:
                        // 存在数据库中
                        if (LogUtils.DEBUG) {
                            LogUtils.d(TAG, "音频存在，开始播放");
                        }
                        initMusicView(musicUrl);

                        playAudio(musicFile, musicTime);
                        break;
                }

            } else {
                // 本地文件不存在
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "音频不存在，从网络下载");
                }
                downloadVoice(musicUrl, musicTime, musicFile);
            }
        } else {
            // A string that is not an http or https url is opened as a local file path.
            initMusicView(musicUrl);
            File audioFile = new File(musicUrl);
            playAudio(audioFile, musicTime);
        }
    }

    /**
     * The timer always writes to the current mAudioHolder, not the row that started it, so a row
     * reattached in onGetView keeps counting.
     */
    class CountTimer extends CountDownTimer {

        private int musicTime;

        public CountTimer(long millisInFuture, long countDownInterval, int musicTime) {
            super(millisInFuture, countDownInterval);
            this.musicTime = musicTime;
        }

        @Override
        public void onFinish() {
            // This also runs from releaseMediaPlayer, which restores the full duration when
            // playback is stopped early.
            if (mAudioHolder != null && mAudioHolder.view_voice != null) {
                mAudioHolder.tv_audio_time.setText(musicTime + "''");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (mAudioHolder != null && mAudioHolder.view_voice != null) {
                mAudioHolder.tv_audio_time.setText(millisUntilFinished / 1000 + "''");
            }
        }
    }

    /**
     * The end of a clip goes through the same release as a manual stop.
     */
    private class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            releaseMediaPlayer();
        }
    }

    /**
     * 释放音频相关资源
     */
    public void releaseMediaPlayer() {
        // The method can be called with no player, animation or timer; each step checks for null
        // first.
        LogUtils.d(TAG, "停止播放，释放资源------>");
        isPlaying = false;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        // 停止计时器
        if (mCountTimer != null) {
            // onFinish is called by hand before cancel, because cancel alone would leave the
            // partly counted-down text.
            mCountTimer.onFinish();//这里时间恢复为总时长
            mCountTimer.cancel();
            mCountTimer = null;
        }

        // The icon is reset only for an attached row; a row detached in onGetView was already
        // reset there.
        if (mAudioHolder != null && mAudioHolder.view_voice != null) {
            // 显示背影图片 --停止动画后，显示普通图片
            mAudioHolder.iv_audio.setBackgroundResource(mBkgRes);
        }

    }

}
