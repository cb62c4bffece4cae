/*
 * Extends ListAdapter with a header id for each position and a builder for the header view shown
 * for it.
 */
package cc.ixvaVia.childTeacher.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter{
	
	public long getHeaderId(int position);
	
	public View getHeaderView(int i, View view, ViewGroup viewgroup);
}
