/*
 * Callback used by chat records to download a voice message and play it, updating the given views.
 */
package cc.kind.child.impl;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 聊天记录语音回调接口
 *
 */
public interface IMPlayVoiceListener {
    /**
     * fileName names the voice clip; myVoiceTime is its length, shown in the duration view.
     */
    void downloadAndPlayVoice(ImageView iv, ProgressBar pb , TextView duration, String fileName, int myVoiceTime);
}
