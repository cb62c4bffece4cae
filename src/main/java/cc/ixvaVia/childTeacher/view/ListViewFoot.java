/*
 * Plain holder of four public view references; it has no behaviour.
 */
package cc.ixvaVia.childTeacher.view;

import android.view.View;
import android.widget.TextView;

public class ListViewFoot {
	public View footer;
	public View notice;
	public View progressView;
	public TextView noticeTextView;
}
