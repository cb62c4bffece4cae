package cc.ixvaVia.childTeacher.view;

import java.io.FileDescriptor;
import java.io.IOException;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that can also play from an open file descriptor.
 */
public class MyVideoView extends VideoView {

	private ParcelFileDescriptor mFd;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Plays the file open on fd. VideoView takes only paths and URIs, so a duplicate of the
	 * descriptor (kept open here, whatever becomes of the caller's stream) is played through its
	 * /proc/self/fd path, which the player opens in this process.
	 */
	public void setVideoFD(FileDescriptor fd) throws IOException {
		ParcelFileDescriptor old = mFd;
		mFd = ParcelFileDescriptor.dup(fd);
		setVideoPath("/proc/self/fd/" + mFd.getFd());
		if (old != null) {
			old.close();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mFd != null) {
			try {
				mFd.close();
			} catch (IOException e) {
				// nothing more can be done with it
			}
			mFd = null;
		}
	}
}
