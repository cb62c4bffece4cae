/*
 * A ListView with a header that is pulled down from the top of the list to start a refresh, and a
 * footer view that is handed to an adapter. The header is hidden by a negative top padding equal
 * to its measured height. The touch listener grows that padding as the finger moves down from
 * where it was first recorded at the top, and moves the view through the states DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING. changeHeaderViewByState updates the arrow,
 * progress bar and text for each state, and calls the refresher when REFRESHING is reached. The
 * caller must call refreshCompleted to hide the header again.
 */
package cc.ixvaVia.childTeacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;

public class PullToUpdateListView extends ListView
{

    /**
     * Values held in state; a full pull normally runs DONE, PULL_To_REFRESH, RELEASE_To_REFRESH,
     * REFRESHING and then back to DONE.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    private final static int LOADING = 4;

    // 实际的padding的距离与界面上偏移距离的比例
    private final static int RATIO = 3; 

    private View headerView;  
    private View footerView;
    
    private TextView headerViewTextView;
    private ImageView headerViewArrowsImage;
    private ProgressBar headerViewProgressBar;

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    private ListAdapter mApapter;
    
    /**
     * Callback run each time the header enters REFRESHING, whether from a release or from
     * showRefreshView; when it is null, nothing is called.
     */
    private onRefresh refresher;
    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;

    private int headContentWidth;
    private int headContentHeight;
    // 手指按下时候的Y值
    private float startY;
    // 是否从松开刷新状态退回到下拉刷新状态
    private boolean isBack;

    private int state;
    /**
     * First visible adapter position as last reported by onScroll. 0 means the header row is
     * visible, and only then does a touch record startY.
     */
    private int firstItemIndex;
    
    /**
     * External scroll listener; the list's own listener forwards both callbacks to it. Set it here
     * rather than through setOnScrollListener, which would replace the forwarder and stop
     * firstItemIndex from updating.
     */
    public AbsListView.OnScrollListener OnScrollListener;
    
    public PullToUpdateListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullToUpdateListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PullToUpdateListView(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * When false, the touch listener ignores every event, so the header can't be pulled; it starts
     * true.
     */
    private boolean eneablePullToUpdate=true;
       
    public void EneablePullToUpdate(){
        this.eneablePullToUpdate=true;
    } 
    
    public void disablePullToUpdate(){
        this.eneablePullToUpdate=false;
    } 
    
	public int getFirstItemIndex()
	{
		return firstItemIndex;
	}

	public void setFirstItemIndex(int firstItemIndex)
	{
		this.firstItemIndex = firstItemIndex;
	}

	public onRefresh getRefresher() {
		return refresher;
	}

	public void setRefresher(onRefresh refresher) {
		this.refresher = refresher;
	}

	@Override
	protected void layoutChildren()
	{
	        // An exception thrown during layout is printed and answered by notifying the stored
	        // adapter of a data change, which asks for a fresh layout. The cast requires the
	        // adapter passed to setAdapter to be a BaseAdapter.
	        try {
	            super.layoutChildren();
	        } catch (Exception e) {
	            e.printStackTrace();
	            ((BaseAdapter)mApapter).notifyDataSetChanged();
	        }
	}


	@SuppressLint("NewApi")
    private void init(Context context)
    {

        // 从布局文件创建新的View
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_update_listview_header, null);

        headerViewTextView = (TextView) headerView.findViewById(R.id.pull_to_update_listview_note);
        headerViewArrowsImage = (ImageView) headerView.findViewById(R.id.pull_to_update_listview_arrows_image);
        headerViewProgressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_update_listview_progress);


        // 计算head布局文件的尺寸
        measureView(headerView);
        // measureView has to run first, because a view that has not been laid out has no height to
        // read. headContentHeight is both the distance the header is pushed out of sight and the
        // pull threshold for a release.
        headContentHeight = headerView.getMeasuredHeight();
        headContentWidth = headerView.getMeasuredWidth();
       
        //设置head布局的topPadding一层，用隐藏它，此padding值是头部菊花图片的显示及隐藏的阈值参照
        headerView.setPadding(0, -headContentHeight, 0, 0);
        headerView.invalidate();

        //封装监听器，监听LIstView的可视状态
        setOnScrollListener(new MyOnScrollLinstener());
        //设置触摸监听事件
        setOnTouchListener(new MyOnTouchLinstener());
        
        //设置动画
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        // The arrow flips from 0 to -180 degrees about its centre in 250 ms, and reverseAnimation
        // turns it back in 200 ms; fillAfter keeps each end pose after the animation finishes.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        //设置动画
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        //状态赋值
        state = DONE;
        isRecored = false;

        //方向状态赋值
        isBack = false;
        
        // The footer is added before the header and is selectable. The header carries null data
        // and is not selectable.
        footerView = inflate(getContext(), R.layout.list_view_footer, null);
        addFooterView(footerView, null, true);
        
        addHeaderView(headerView, null, false);

    }
    
    public  View getBottomView() {
        return footerView;
    }
    
    
    /**
     * 用来计算头布局的size
     *
     * @param child 头布局View
     */
    private void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0. A fixed layout width is therefore
        // measured exactly, while MATCH_PARENT or WRAP_CONTENT leave the header free to take its
        // content width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Likewise, a fixed height is measured exactly, and any other height is measured
        // unconstrained, which gives the content height.
        if (lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Shows the whole header and calls refresher.refresh without any touch, so a refresh can be
     * started from code. It does not check whether a refresh is already running.
     */
    public void showRefreshView() {
        state = REFRESHING;
        changeHeaderViewByState();
    }

    /*
     * 根据当前状态，改变界面显示或隐藏
     */
    private void changeHeaderViewByState()
    {
    	
        switch (state)
        {
        //如果处于RELEASE_To_REFRESH状态
        case RELEASE_To_REFRESH:
            //箭头图片显示
            headerViewArrowsImage.setVisibility(View.VISIBLE);
            headerViewProgressBar.setVisibility(View.GONE);
            //清除箭头动画
            headerViewArrowsImage.clearAnimation();
            //设置箭头方向向上
            headerViewArrowsImage.startAnimation(animation);

            //设置文字提示
            headerViewTextView.setText("\u677e\u5f00\u53ef\u4ee5\u5237\u65b0");

            break;
        //如果处于PULL_To_REFRESH状态
        case PULL_To_REFRESH:

            //进度条不显示
            headerViewProgressBar.setVisibility(View.GONE);
            //设置箭头动画
            headerViewArrowsImage.clearAnimation();
            headerViewArrowsImage.setVisibility(View.VISIBLE);
            //设置文字提示
            headerViewTextView.setText("\u4e0b\u62c9\u53ef\u4ee5\u5237\u65b0");
            //是否要反转动画
            if (isBack)
            {
                // isBack is set only when the move handler drops from RELEASE_To_REFRESH back to
                // PULL_To_REFRESH, so the arrow turns back only then. Entering PULL_To_REFRESH
                // from DONE leaves the arrow unrotated.
                isBack = false;
                headerViewArrowsImage.clearAnimation();
                headerViewArrowsImage.startAnimation(reverseAnimation);
            }

            break;

            //如果处于REFRESHING状态
        case REFRESHING:

            // A top padding of 0 shows the whole header in place while refreshing. refresh() is
            // called after the header has been updated, on the thread that changed the state.
            headerView.setPadding(0, 0, 0, 0);
            //进度条显示
            headerViewProgressBar.setVisibility(View.VISIBLE);
            //清除动画
            headerViewArrowsImage.clearAnimation();
            headerViewArrowsImage.setVisibility(View.GONE);
            //设置文字提示
            headerViewTextView.setText("\u52a0\u8f7d\u4e2d..");
            if(refresher!=null)refresher.refresh();
            break;

            //如果处于DONE状态
        case DONE:

            headerView.setPadding(0, -1 * headContentHeight, 0, 0);
            //进度条不显示
            headerViewProgressBar.setVisibility(View.GONE);
            //清除动画
            headerViewArrowsImage.clearAnimation();
            //设置箭头方向向上
            headerViewArrowsImage.setImageResource(R.drawable.xlistview_arrow);
            //设置提示文字
            headerViewTextView.setText("\u4e0b\u62c9\u53ef\u4ee5\u5237\u65b0");

            break;
        }
    }

    /**
     * Keeps the caller's own adapter in mApapter, because once header or footer views exist
     * super.getAdapter returns the ListView's wrapper around it; getAdapter below returns this
     * unwrapped one.
     */
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        mApapter = adapter;
        setSelected(true);
        invalidate();
    }
    
    /**
     * Hands the footer view and its notice, text and progress children to the adapter as a
     * ListViewFoot before attaching the adapter, so the adapter can update the footer itself.
     */
    public void setMyAdapter(AutoLoadingListAdapter adapter) {
        ListViewFoot footer=new ListViewFoot();
        footer.footer=footerView;
        footer.notice=footerView.findViewById(R.id.list_view_footer_notice);
        footer.noticeTextView=(TextView)footerView.findViewById(R.id.list_view_footer_notice_textview);
        footer.progressView=footerView.findViewById(R.id.list_view_footer_loading);       
        adapter.setFooter(footer);
        setAdapter((ListAdapter)adapter);
    }
    
    public ListAdapter getAdapter()
    {
        return mApapter;
    }

    @Override
    public Object getItemAtPosition(int position)
    {
        // Uses the wrapped adapter, where position 0 is the header row (whose data is null) and
        // list items start at 1, the same numbering that item click callbacks use.
        ListAdapter wrapped = super.getAdapter();
        return (wrapped == null || position < 0) ? null : wrapped.getItem(position);
    }

    public class MyOnTouchLinstener implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Every branch returns false, so the ListView still receives and handles each event
            // after this listener has read it.
            if(eneablePullToUpdate){
                switch (event.getAction())
                {
                //按下
                case MotionEvent.ACTION_DOWN:
                    // startY is recorded once per gesture and only while the header row is the
                    // first visible item. If the list is not at the top on touch down, the move
                    // branch records startY later, once the list has scrolled there.
                    if (firstItemIndex == 0 && !isRecored)
                    {
                        isRecored = true;
                        startY = event.getY();
                    }
                    break;
                //放开
                case MotionEvent.ACTION_UP:
                    isRecored = false;
                    headerView.invalidate();
                    // A release past the threshold starts the refresh, and the check below then no
                    // longer matches because state is already REFRESHING. A release short of the
                    // threshold hides the header again.
                    if (state == RELEASE_To_REFRESH)
                    {
                        state = REFRESHING;
                        setSelection(0);
                        changeHeaderViewByState();
                    }
                    if (state == PULL_To_REFRESH)
                    {
                        state = DONE;
                        headerView.setPadding(0, -1*headContentHeight, 0, 0);                                   
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isRecored = false;
                    isBack = false;
                    // A cancelled gesture abandons the pull unless a refresh is already running.
                    if (state != REFRESHING)
                    {
                        state = DONE;
                        changeHeaderViewByState();
                    }
                    invalidate();
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:           	
                    if(firstItemIndex ==0&&!isRecored){
                    	isRecored=true;
                    	startY = event.getY();
                    }                   	
                    // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
                    if (state == REFRESHING) break;
                    if (isRecored) 
                    {
                        // These transitions read the padding set on the previous move event, so
                        // each one takes effect one event after the finger crosses the line.
                        if (state == DONE && event.getY() - startY > 0)
                        {
                            state =PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                        if (state == PULL_To_REFRESH && headerView.getPaddingTop() > 0)
                        {
                            state = RELEASE_To_REFRESH;
                            changeHeaderViewByState();
                        }
                        // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                        if (state == RELEASE_To_REFRESH && headerView.getPaddingTop() < 0)
                        {
                            //标记为退回，以便播放反向动画
                            isBack = true;
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }

                        // 可以松手去刷新了
                        if ((event.getY() - startY) / RATIO > headContentHeight && isRecored)
                        {
                            // Both branches set the top padding to dy/RATIO - headContentHeight.
                            // With a height of 60, a 240 px pull gives 80 > 60 and a padding of
                            // 20, which puts the next event into RELEASE_To_REFRESH; a 120 px pull
                            // gives 40 and a padding of -20, which stays in PULL_To_REFRESH.
                            // setSelection(0) keeps the list at the header so it does not scroll
                            // with the finger.
                            headerView.setPadding(0, (int) ((event.getY() - startY) / RATIO - headContentHeight), 0, 0);
                            headerView.invalidate();
                            setSelection(0);
                        }
                        // 下拉到可以进入RELEASE_TO_REFRESH的状态
                        else if (event.getY() - startY > 0 && isRecored)
                        {
                            headerView.setPadding(0, (int) ((-1 * headContentHeight) + (event.getY() - startY) / RATIO), 0, 0);
                            setSelection(0);
                        }
                    }
                    break;
                }
            }
            return false;
        }
    }

    public class MyOnScrollLinstener implements AbsListView.OnScrollListener
    {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        	// Keeps firstItemIndex in step with scrolling before passing the call on.
        	firstItemIndex=firstVisibleItem;
            if(OnScrollListener != null) {
                OnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }      

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if(OnScrollListener != null) {
                OnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }
    
	

	/**
	 * Call this when the work started by refresh() ends. It hides the header and allows new pulls,
	 * since the move handler ignores every event while the state is REFRESHING.
	 */
	public void refreshCompleted(){
		state = DONE;
		changeHeaderViewByState();
	}  
	 
	public boolean isRefreshing(){
		return state==REFRESHING;
	}
	
	public void setMyScrollListener(AbsListView.OnScrollListener listner) {
		OnScrollListener = listner;
	}
	
	/**
	 * Implemented by the caller; it is invoked from changeHeaderViewByState each time the state
	 * becomes REFRESHING.
	 */
	public interface onRefresh
	{
		void refresh();
	}



}
