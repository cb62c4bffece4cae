/*
 * Base list adapter that turns the row at the last position into a trigger for loading the next
 * page, showing the state in a ListViewFoot. Subclasses supply the rows through getMyCount and
 * getMyView. Three flags set the footer: netError, autoLoading and loading. Callers switch them
 * with setNetError, setAutoLoading and setLoading, and each setter redraws the list. Binding the
 * last row while auto-loading is on, with no load already running, calls OnShowLast once. A click
 * on the footer after a network error restarts loading the same way.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.kind.child.impl.OnShowLast;
import cc.ixvaVia.childTeacher.view.ListViewFoot;

public abstract class AutoLoadingListAdapter extends BaseAdapter {
    private OnShowLast onShowLast;
    private ListViewFoot footer;
    /**
     * True while a page request is running, so that binding the last row again does not ask for
     * the same page twice.
     */
    private boolean loading;
    public static final String CLICK_TO_REFRESH = "点击加载更多";
    public static final String REACH_END = "没有更多了~~";
    /**
     * When false and there is no error, the footer shows the end-of-list text instead of a
     * spinner.
     */
    private boolean autoLoading;
    private boolean netError;

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        this.notifyDataSetChanged();
    }

    public boolean getAutoLoading() {
        return autoLoading;
    }

    /**
     * Turning auto-loading on or off also clears the loading and error flags, so the next bind of
     * the last row starts from a clean state.
     */
    public void setAutoLoading(boolean auto_loading) {
        this.autoLoading = auto_loading;
        this.loading = false;
        this.netError=false;
        this.notifyDataSetChanged();
    }

    /**
     * An error stops auto-loading, so the last row shows the tap-to-load text until the footer is
     * clicked.
     */
    public void setNetError(boolean net_error) {
        this.netError = net_error;
        this.autoLoading=false;
        this.loading = false;
        this.notifyDataSetChanged();
    }

    public void setOnShowLast(OnShowLast onShowLast) {
        this.onShowLast = onShowLast;
    }

    @Override
    public int getCount() {
        int count = getMyCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The footer state is only worked out when the last row is bound, not when the footer
        // itself is drawn; with a count of 0 this never runs.
        if (position==getCount()-1&&footer!=null) {
            if(netError)
            {
                footer.progressView.setVisibility(View.INVISIBLE);
                footer.notice.setVisibility(View.VISIBLE);
                footer.noticeTextView.setText(CLICK_TO_REFRESH);
            }
            else if (autoLoading) {
                if (this.loading) {
                    footer.progressView.setVisibility(View.VISIBLE);
                    footer.notice.setVisibility(View.INVISIBLE);
                } else {
                    // Setting loading before the callback means a redraw during the request takes
                    // the spinner-only branch instead of calling onShowLast again. The flag stays
                    // set until setLoading(false) or setAutoLoading is called.
                    this.loading = true;
                    footer.progressView.setVisibility(View.VISIBLE);
                    footer.notice.setVisibility(View.INVISIBLE);
                    // onShowLast must be set by this point, since it is called directly; the
                    // offset passed is always 0.
                    onShowLast.onShowLast(0);

                }

            } else {
                footer.progressView.setVisibility(View.INVISIBLE);
                footer.notice.setVisibility(View.VISIBLE);
                footer.noticeTextView.setText(REACH_END);
            }
        }

        return getMyView(position,v,parent);
    }

    public abstract int getMyCount();
    public abstract View getMyView(int position, View v, ViewGroup parent);

    public ListViewFoot getFooter() {
        return footer;
    }

    public void setFooter(ListViewFoot footer) {
        this.footer = footer;
        if(footer!=null)
        {
            // The click listener only does anything after a network error, so taps during normal
            // loading or at the end of the list are ignored.
            this.footer.footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(netError){
                        netError=false;
                        autoLoading=true;
                        // loading is set before notifyDataSetChanged, so the rebind of the last
                        // row shows the spinner without firing a second request next to the
                        // explicit one below.
                        loading = true;
                        notifyDataSetChanged();
                        onShowLast.onShowLast(0);
                    }

                }
            });
        }

    }
}
