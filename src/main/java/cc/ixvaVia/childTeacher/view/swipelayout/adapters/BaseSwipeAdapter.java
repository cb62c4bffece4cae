package cc.ixvaVia.childTeacher.view.swipelayout.adapters;

import android.widget.BaseAdapter;

/**
 * Base of the adapters whose rows can be swiped open. Its only subclass,
 * cc.kind.child.adapter.CYBaseSwipeAdapter, uses nothing beyond BaseAdapter.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
}
