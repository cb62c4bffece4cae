package com.lorsavex.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the native player draws the live video on. getPlayer makes the player on first
 * use; the surface is handed to the native renderer while it exists.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private IPlayer mPlayer;
    private int mPlayerType = IPlayer.TPPE_LIVE;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public IPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = new LivePlayer(getContext());
        }
        return mPlayer;
    }

    /**
     * @param type IPlayer.TPPE_LIVE, TPPE_RECORD, TPPE_VOICE or TPPE_MOBILE
     */
    public void setPlayerType(int type) {
        mPlayerType = type;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MediaPlayerAPI.getInstance().InitSurface(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MediaPlayerAPI.getInstance().UninitSurface();
    }
}
