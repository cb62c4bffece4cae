/*
 * Bundles public references to progress, error, reload and bottom views and a pull-to-refresh
 * grid; nothing here assigns them, so callers fill every field.
 */
package cc.ixvaVia.childTeacher.bean;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class ClassViewHolder {
	public View progressView ;
	public View errorView ;
	public View root;
	public TextView errorMessage ;
	public View view_bottom;
	public View view_gvbottom;
	public Button reloadButton ;
	public PullToRefreshGridView gv;
}
