package cc.ixvaVia.childTeacher.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * ListAdapter for {@link StickyGridHeadersGridView}: items with the same header id, next to each
 * other, form one group shown under one header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	public long getHeaderId(int position);

	public View getHeaderView(int position, View convertView, ViewGroup parent);
}
