/*
 * Holds one row's voice views, filled by the adapter and passed to AudioHelper, which reads and
 * updates them.
 */
package cc.ixvaVia.childTeacher.help;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** AudioHelper对应的ViewHolder **/
public class AudioViewHolder {
    public ImageView iv_audio;
    public ProgressBar pb_audio;
    public TextView tv_audio_time;
    public View view_voice;
    public TextView tv_downloadstatus;
    public ProgressBar pb_downloadprogress;
}
