/*
 * Shows a teacher's classes as swipeable pages, each holding a pull-to-refresh grid of the babies
 * in that class. The class list comes from AppContext.classInfos, and each class's babies are
 * fetched from the network the first time its page is selected. The title pager and the class
 * pager follow each other's selection, and the arrow buttons step between classes. Per-class state
 * lives in babyMap, adapterMap and viewMap, all keyed by class id, and commitsSet and commitMap
 * record which babies already have submitted comments. The screen runs in one of three modes:
 * normal, which opens a baby's home page; comment (MODE_RIPING), which marks submitted babies and
 * opens the comment page; and select, which returns the chosen baby ids to the caller.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.ClassTitlePagerAdapter;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.bean.ClassViewHolder;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.ClassData_DayCommentDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.GroupedStringUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 班级宝宝列表界面
 * 
 */
public class ClassActivityT extends BaseActivity implements AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<GridView>
{
    /**
     * Log tag passed to LogUtils.d by the checkbox handler and the network loader.
     */
    private static final String TAG = "<ParentsMessageActivity>";

    // intent_to
    public static final String INTENT_TO = "intent_to";

    // 准备跳转到宝宝首页
    public static final int INTENT_TO_BABY_HOME = 0;

    // 准备默认跳转到小孩成长属性界面
    public static final int INTENT_TO_CHILD_STATE = 1;

    // 普通模式
    public static final int MODE_NOMAL = 0;

    // 选择模式
    public static final int MODE_SELECT = 1;

    /**
     * Never read from the intent; initView switches to this mode when intentTo is
     * INTENT_TO_CHILD_STATE, and the adapter then highlights babies whose id is in commitsSet.
     */
    public static final int MODE_RIPING = 2;

    // 显示模式的Intent的key
    public static final String SHOW_MODE = "mode";
    
    /**
     * The "what" code that sendHandler handles to show or hide the prompt bar; onPageSelected and
     * refreshUI send the literal 1130, which equals this value, with arg1 0 to show the bar and 1
     * to hide it.
     */
    public static final int NODATAINT = 1130;

    // activity的启动类型
    private int intentTo;

    // 显示模式标识
    private int mode;

    /**
     * Shows the class names and uses the same positions as classViewPager, so index i refers to
     * AppContext.classInfos.get(i) in both pagers.
     */
    private ViewPager titleViewPager;

    /**
     * Has one page per class; its selection listener is this activity, and onPageSelected is where
     * data loading and arrow visibility are decided.
     */
    private ViewPager classViewPager;

    /**
     * onPageSelected makes this invisible on the first page.
     */
    private View toLeftButton;

    /**
     * Invisible on the last page, and also when there are fewer than two classes.
     */
    private View toRightButton;

    /**
     * Keyed by class id. instantiateItem reuses an existing entry, and refreshUI replaces it with
     * a new adapter after every load.
     */
    private HashMap<String, BabyAdpater> adapterMap = new HashMap<String, BabyAdpater>();

    /**
     * Holds only the pages currently instantiated, because destroyItem removes their entries;
     * refreshUI therefore finds null for a page that has left the pager and skips the view
     * updates.
     */
    private HashMap<String, ClassViewHolder> viewMap = new HashMap<String, ClassViewHolder>();

    // 当前显示的班级viewpager
    private int currentPage = 0;

    /**
     * Side length in pixels of one grid cell, computed once in initView and used by getView for
     * the cell height.
     */
    private int itemSize;
    
    /**
     * Prompt bar toggled only through sendHandler.
     */
    private LinearLayout fl_prompt;
    private TextView tv_prompt;

    /**
     * 普通加载状态
     */
    public static final int TYPE_NORMAL = 0;

    /**
     * 刷新状态，只刷新当前的班级的宝宝信息
     */
    public static final int TYPE_REFRESH = 1;

    /**
     * 保存被选中的宝宝
     */
    public HashMap<String, BabyBean> selectBabys = new HashMap<String, BabyBean>();

    /**
     * Visible only in MODE_SELECT. Its label doubles as the toggle state: onClick compares it with
     * select_all, and onPageSelected resets it on every page change.
     */
    public Button selectAllButton;
    
    /**
     * Class id of the page last selected in onPageSelected; it is the key used by select-all,
     * onRefresh and the comment-submission bookkeeping.
     */
    private String currentClassID;
    
    /**
     * The list stored here is the same object handed to that class's adapter, so refreshUI clears
     * and refills it in place instead of replacing it.
     */
    private HashMap<String,List<BabyBean>> babyMap=new HashMap<String,List<BabyBean>>();
    /**
     * Ids of babies with a submitted comment, across all classes; the adapter reads it in
     * MODE_RIPING and onItemClick reads it to set isCommit.
     */
    private HashSet<String> commitsSet=new HashSet<String>();
    /**
     * The same submitted ids grouped by class id; onActivityResult uses one class's set to rebuild
     * the ids written into the cached day-comment JSON.
     */
    private HashMap<String,HashSet<String>> commitMap=new HashMap<String,HashSet<String>>();
    
    
    /**
     * 是否加载头像图片
     */
    private boolean loadPic=true;

    /**
     * Binds the views, sizes the grid cells, reads the mode and the intentTo target from the
     * intent, sets the title, installs both pager adapters and finally selects page 0 by hand so
     * that the first class starts loading.
     */
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_baby_list);
        fl_prompt=(LinearLayout)findViewById(R.id.fl_prompt);
        tv_prompt=(TextView)findViewById(R.id.tv_prompt);
        titleViewPager = (ViewPager) findViewById(R.id.activity_parents_message_class_name_viewpager);
        classViewPager = (ViewPager) findViewById(R.id.activity_parents_message_class_list_viewpager);
        toLeftButton = findViewById(R.id.activity_parents_message_to_left_button);
        toRightButton = findViewById(R.id.activity_parents_message_to_right_button);
        selectAllButton = (Button) findViewById(R.id.activity_baby_list_select_all);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Divides the screen width minus the item spacing by the number of items per row; the 1F
        // forces float division before truncation. Example: a width of 1080 with spacing 30 and 3
        // per row gives (1080-30)/3 = 350.
        itemSize = (int) ((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.commno_view_baby_item_spacing)) / (getResources()
                .getInteger(R.integer.common_babyline_counts) * 1F));
        // 启动的模式，默认是普通启动
        mode = getIntent().getIntExtra(SHOW_MODE, MODE_NOMAL);
        // In select mode the caller's earlier choices arrive as "data". Each id is stored as a
        // BabyBean with an empty name, so dealResult returns it again even if that baby is never
        // displayed.
        if (mode == MODE_SELECT)
        {
            // 显示全选按钮
            selectAllButton.setVisibility(View.VISIBLE);

            // 显示返回按钮
            Button b = (Button) findViewById(R.id.view_title_bar_left_button);
            b.setVisibility(View.VISIBLE);

            Button btn_right = (Button) findViewById(R.id.view_title_bar_right_button);
            btn_right.setText(R.string.t_general_ui_5);
            btn_right.setVisibility(View.VISIBLE);
            // Removes the button background so that only the confirm text shows.
            btn_right.setBackgroundDrawable(null);

            // 解析上托的数据
            ArrayList<String> selectBabys = getIntent().getStringArrayListExtra("data");
            if (selectBabys != null)
            {
                for (String string : selectBabys)
                {
                    this.selectBabys.put(string, new BabyBean("", string));
                }
            }
        }
        else
        {
            // 为了防止重新排版，把保留中的“确定”按钮不取消，只是看不见，
            // 但是要保留这个确定按钮的位置，使得标题组件居中。
            // 整个组件控件左右保持对称。
            findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
        }
        
        // 判断出跳转意图
        intentTo = getIntent().getIntExtra(INTENT_TO, INTENT_TO_BABY_HOME);

        TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
        // INTENT_TO_CHILD_STATE also forces mode to MODE_RIPING and overrides a MODE_SELECT passed
        // in the intent, so the select title below applies only when intentTo is
        // INTENT_TO_BABY_HOME.
        if (intentTo == INTENT_TO_BABY_HOME)
        {
            tv.setText(R.string.t_main_ui_6);
        }
        else if (intentTo == INTENT_TO_CHILD_STATE)
        {
            // 到宝宝评语那一页
            mode = MODE_RIPING;
            tv.setText(R.string.t_main_ui_5);
        }

        if (mode == MODE_SELECT)
        {
            tv.setText(R.string.t_general_ui_57);
        }

        // Both pagers read AppContext.classInfos, so their page counts match.
        titleViewPager.setAdapter(new ClassTitlePagerAdapter(AppContext.classInfos));
        classViewPager.setAdapter(new ClassPagerAdapter());
        // 手动默认选中第一个，因为Viewpager默认的选中监听里面，
        // 是获取的是跟adapter的第一个数据，与当前需要的不一样,所以这里手动调用。
        onPageSelected(currentPage);
    }

    /**
     * Handles the return from ChildStateActivity, which onItemClick starts with request code 910.
     * When isRefresh and a baby id come back, the id is recorded as submitted for the current
     * class, the grid is redrawn without reloading images, and a background thread rewrites the
     * cached day-comment JSON.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);

        if (requestCode == 910)
        {
            // 提交后刷新列表
            if (data != null && data.getBooleanExtra("isRefresh", false))
            {
                final String bid=data.getStringExtra("bid");
                if(!StringUtils.isEmpty(bid))
                {
                    // commitMap is updated here on the UI thread before the worker starts, so the
                    // worker always finds a non-empty set for currentClassID.
                    commitsSet.add(bid);
                    
                    if(commitMap.get(currentClassID)!=null)
                    {
                        commitMap.get(currentClassID).add(bid);
                    }
                    else
                    {
                        HashSet<String> commits=new HashSet<String>();
                        commits.add(bid);
                        commitMap.put(currentClassID, commits);
                    }
                    
                    BaseAdapter adapter = adapterMap.get(currentClassID);
                    if (adapter != null)
                    {
                        // Rebinding with loadPic false updates names and submitted marks without
                        // restarting avatar loads; delayHandler turns loading back on after 300
                        // ms.
                        loadPic=false;
                        adapter.notifyDataSetChanged();
                        delayHandler.sendEmptyMessageDelayed(1, 300);
                    }
                    
                    // 更新本地缓存中已提交宝宝的id和数量
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // The cache is keyed by class id and today's date string; if no cached
                            // JSON exists for today, nothing is written.
                            String json=ClassData_DayCommentDAO.getInstance().queryData(currentClassID, DateTimeUtil.parseTime(System.currentTimeMillis()));
                            if(!StringUtils.isEmpty(json))
                            {
                                if(commitMap.get(currentClassID).size()>0)
                                {
                                    String dayinfo_ids="";
                                    String dayinfo_counts="";
                                    // With one id the new bid is used as it is; otherwise the ids
                                    // are joined with commas. The loop builds ",5,9" and
                                    // substring(1) removes the leading comma, so the set {5, 9}
                                    // gives "5,9" with a count of "2". The order follows HashSet
                                    // iteration.
                                    if(commitMap.get(currentClassID).size()==1)
                                    {
                                        dayinfo_ids=bid;
                                        dayinfo_counts="1";
                                    }
                                    else
                                    {
                                        for(String id:commitMap.get(currentClassID))
                                        {
                                            dayinfo_ids=dayinfo_ids+","+id;
                                        }
                                        dayinfo_ids=dayinfo_ids.substring(1);
                                        dayinfo_counts=commitMap.get(currentClassID).size()+"";
                                    }
                                    
                                    // Replaces the quoted value after the dayinfo_ids key with the
                                    // rebuilt list; for example "dayinfo_ids":"5" becomes
                                    // "dayinfo_ids":"5,9".
                                    String regEx1="dayinfo_ids\":\"([0-9]|,|\\s*)+\"";
                                    Pattern pat1=Pattern.compile(regEx1);
                                    Matcher out1=pat1.matcher(json);
                                    if (out1 != null){
                                          json=out1.replaceAll("dayinfo_ids\":\""+dayinfo_ids+"\"");
                                    }
                                    
                                    // dayinfo_counts is an unquoted number, so this pattern has no
                                    // quotes and its value is swapped for the new count.
                                    String regEx2="dayinfo_counts\":[0-9]+";
                                    Pattern pat2=Pattern.compile(regEx2);
                                    Matcher out2=pat2.matcher(json);
                                    if (out2 != null){
                                          json=out2.replaceAll("dayinfo_counts\":"+dayinfo_counts);
                                    }
                                    
                                    if(!StringUtils.isEmpty(json))
                                    {
                                        // Writes the result back under the same class id and date
                                        // key that the read used.
                                        ClassData_DayCommentDAO.getInstance().updateData(currentClassID, json, DateTimeUtil.parseTime(System.currentTimeMillis()));
                                    }
                                }
                            }
                        }
                        
                    }.start();
                }
            }
        }
    }

    /**
     * A title-pager selection moves the class pager, and the class pager's listener
     * (onPageSelected) moves the title pager back, so both stay on the same index whichever one
     * the user swipes.
     */
    @Override
    protected void setListener()
    {
        titleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                classViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });

        classViewPager.setOnPageChangeListener(this);

        // 设置全选按钮
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
        findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
        findViewById(R.id.activity_parents_message_to_left_button).setOnClickListener(this);
        findViewById(R.id.activity_parents_message_to_right_button).setOnClickListener(this);
    }

    /**
     * Handles the class arrows, select-all, the title bar buttons and per-baby checkboxes; the
     * superclass handler runs first.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.activity_parents_message_to_left_button:
                // Only moves the pager; the resulting onPageSelected updates currentPage again,
                // changes the arrow visibility and loads data if needed.
                if (currentPage > 0)
                {
                    currentPage--;
                    classViewPager.setCurrentItem(currentPage, true);
                }
                break;
            case R.id.activity_parents_message_to_right_button:

                // Bounded by the class count, so with 3 classes currentPage stops at 2.
                if (AppContext.classInfos != null && AppContext.classInfos.size() > 0)
                {
                    if (currentPage < AppContext.classInfos.size() - 1)
                    {
                        currentPage++;
                        classViewPager.setCurrentItem(currentPage, true);
                    }
                }
                break;
            case R.id.activity_baby_list_select_all:
                Button b = (Button) v;
                List<BabyBean> babys = babyMap.get(currentClassID);
                // Adds or removes only the current class's babies; selections made in other
                // classes remain in selectBabys.
                if (getString(R.string.select_all).equals(b.getText()))
                {
                    // 全选所有的宝宝
                    b.setText(R.string.deselect_all);
                    if (babys != null)
                    {
                        for (BabyBean babyBean : babys)
                        {
                            selectBabys.put(babyBean.getId(), babyBean);
                        }
                    }
                }
                else
                {
                    // 取消所有选中的宝宝
                    b.setText(R.string.select_all);
                    if (babys != null)
                    {
                        for (BabyBean babyBean : babys)
                        {
                            selectBabys.remove(babyBean.getId());
                        }
                    }
                }
                BabyAdpater adapter = adapterMap.get(currentClassID);
                if (adapter != null)
                {
                	// Image reloading is suppressed for 300 ms only when the grid is not in the
                	// middle of a pull-to-refresh; the adapter is notified in either case.
                	if(viewMap.get(currentClassID)!=null)
                	{
                		PullToRefreshGridView gv=viewMap.get(currentClassID).gv;
						if(gv!=null&&!gv.isRefreshing())
						{
						    loadPic=false;
							delayHandler.sendEmptyMessageDelayed(1, 300);
						}
                	}
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.view_title_bar_left_button:
                finish();
                break;
            // In non-select modes this button is invisible and exists only to keep the title
            // centred, so here it just closes the screen.
            case R.id.view_title_bar_right_button:
                if (mode == MODE_SELECT)
                {
                    // 选择模式，返回选中结果
                    dealResult();
                    finish();
                }
                else
                {
                    finish();
                }
                break;
            // A checkbox changes the selection only when its tag holds a BabyBean; the checked
            // state decides whether the bean is added or removed.
            case R.id.view_class_listview_item_select_checkbox:
                // 签到的时候选中宝宝
                LogUtils.d(TAG, "选择宝宝=====>");
                CheckBox cb = (CheckBox) v;
                Object o = cb.getTag();
                if (o instanceof BabyBean)
                {
                    BabyBean bb = (BabyBean) o;
                    if (cb.isChecked())
                    {
                        selectBabys.put(bb.getId(), bb);
                    }
                    else
                    {
                        selectBabys.remove(bb.getId());
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Pressing back in select mode still returns the selection, just as the confirm button
        // does; the left title bar button finishes without setting a result.
        if (mode == MODE_SELECT)
        {
            // 选择模式，返回选中结果
            dealResult();
            finish();
        }
        else
        {
            finish();
        }
    }

    /**
     * Returns the keys of selectBabys, which are baby ids and include the preselected ones from
     * the intent, as "data" with RESULT_OK; the caller must still call finish.
     */
    public void dealResult()
    {
        ArrayList<String> selectBabyIDs = new ArrayList<String>();
        for (Map.Entry<String, BabyBean> entry : selectBabys.entrySet())
        {
            selectBabyIDs.add(entry.getKey());
        }

        Intent data = new Intent();
        data.putStringArrayListExtra("data", selectBabyIDs);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Relies on the tags that getView sets: tag_first holds the ViewHolder and tag_second the
        // BabyBean. The selection is toggled and the checkbox drawable updated directly, with no
        // adapter notify.
        if (mode == MODE_SELECT)
        {
            // 签到模式
            Object o = view.getTag(R.id.tag_first);
            Object o2 = view.getTag(R.id.tag_second);
            if (o != null && o instanceof BabyAdpater.ViewHolder && o2 != null
                    && o2 instanceof BabyBean)
            {
                BabyAdpater.ViewHolder vh = (BabyAdpater.ViewHolder) o;
                BabyBean bb = (BabyBean) o2;
                if (selectBabys.containsKey(bb.getId()))
                {
                    selectBabys.remove(bb.getId());
                    vh.view_call.setBackgroundResource(R.drawable.btn_check_off);
                }
                else
                {
                    selectBabys.put(bb.getId(), bb);
                    vh.view_call.setBackgroundResource(R.drawable.btn_check_on);
                }
            }
        }
        else
        {
            // 普通模式
            Object o2 = view.getTag(R.id.tag_second);
            if (o2 != null && o2 instanceof BabyBean)
            {
                BabyBean bb = (BabyBean) o2;
                // The class title is taken from currentPage, which matches the page whose grid was
                // tapped.
                if (intentTo == INTENT_TO_BABY_HOME)
                {
                    // 宝宝首页
                    Intent i = new Intent(this, BabyHomeActivity.class);
                    if(AppContext.classInfos!=null&&AppContext.classInfos.size()>0)
                    {
                        i.putExtra("className", AppContext.classInfos.get(currentPage).getTitle());
                    }
                    i.putExtra("baby", bb);
                    startActivity(i);
                }
                else
                {
                    // 宝宝评语页
                    Intent i = new Intent(this, ChildStateActivity.class);
                    bb.setClassID(currentClassID);
                    if (commitsSet.contains(bb.getId()))
                    {
                        i.putExtra("isCommit", true);
                    }
                    else
                    {
                        i.putExtra("isCommit", false);
                    }
                    i.putExtra("baby", bb);
                    startActivityForResult(i, 910);
                }
                // overridePendingTransition is only called when the SDK version is above DONUT,
                // that is API 5 or later.
                if(Constants.sdkVersion>VERSION_CODES.DONUT)
                {
                    this.overridePendingTransition(
                                R.anim.translate_bottom_in, R.anim.alpha_out);
                }
            }
        }
    }

    /**
     * Called by the pager and once by initView. It resets the select-all label, stores the page,
     * syncs the title pager, sets the arrows and the prompt bar, and then loads the class's babies
     * if none are cached.
     */
    @Override
    public void onPageSelected(int pageIndex)
    {
        if (mode == MODE_SELECT)
        {
            selectAllButton.setText(R.string.select_all);
        }

        currentPage = pageIndex;
        titleViewPager.setCurrentItem(pageIndex, true);
        if (pageIndex == 0)
        {
            // 到第一个页面
            toLeftButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            toLeftButton.setVisibility(View.VISIBLE);
        }
        // With two or more classes the prompt bar is hidden; with zero or one class arg1 is 0, so
        // the prompt t_general_msg_47 is shown. For example, a teacher with one class sees the
        // prompt above that class's grid.
        if (AppContext.classInfos != null && AppContext.classInfos.size() > 1)
        {
            Message msg=new Message();
            msg.what=1130;
            msg.arg1=1;
            msg.obj=getResources().getString(R.string.t_general_msg_47);
            sendHandler.sendMessage(msg);
            if (pageIndex == AppContext.classInfos.size() - 1)
            {
                toRightButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                toRightButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            Message msg=new Message();
            msg.what=1130;
            msg.arg1=0;
            msg.obj=getResources().getString(R.string.t_general_msg_47);
            sendHandler.sendMessage(msg);
            toRightButton.setVisibility(View.INVISIBLE);
        }
        
        
        // Loads only when the class has no list or an empty one, so returning to a loaded page
        // does not fetch again; pull-to-refresh forces a fetch.
        if(AppContext.classInfos!=null&&pageIndex<AppContext.classInfos.size())
        {
            if(AppContext.classInfos.get(pageIndex)!=null)
            {
                String classId=AppContext.classInfos.get(pageIndex).getId();
                if(classId!=null)
                {
                    currentClassID=classId;
                    List<BabyBean> babys=babyMap.get(classId);
                    if(babys==null||babys.size()==0)
                    {
                        GetBabyTask gbt=new GetBabyTask(classId, TYPE_NORMAL);
                        gbt.start();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Fetches the current class with TYPE_REFRESH, so that refreshUI ends the pull indicator when
     * the data arrives.
     */
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView)
    {
        if (AppContext.classInfos != null && currentPage >= 0
                && currentPage < AppContext.classInfos.size())
        {
        	GetBabyTask gbt=new GetBabyTask(currentClassID, TYPE_REFRESH);
        	gbt.start();
        }
    }
    
    /**
     * Created on the UI thread, so messages sent to it change the prompt views there. An arg1 of 0
     * shows fl_prompt with the text in obj; any other value hides it.
     */
    Handler sendHandler=new Handler()
    {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case NODATAINT:
                if (msg.arg1==0) {
                    fl_prompt.setVisibility(View.VISIBLE);
                    tv_prompt.setText((String)msg.obj);
                }else
                {
                    fl_prompt.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * baby适配器
     * 
     */
    private class BabyAdpater extends BaseAdapter
    {
        /**
         * Not copied: this is the list stored in babyMap, or the freshly parsed list in the empty
         * case.
         */
        private List<BabyBean> babys;

        /**
         * The activity's own selectBabys map, so selections made anywhere appear on the next
         * rebind.
         */
        private HashMap<String, BabyBean> selectBabys;

        /**
         * 显示模式
         */
        private int mode = MODE_NOMAL;

        public BabyAdpater(List<BabyBean> babyList, int mode, HashMap<String, BabyBean> selected)
        {
            babys = babyList;
            this.mode = mode;
            this.selectBabys = selected;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty.
            return babys == null ? 0 : babys.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Click handlers read the bean from view tags, so getItem and getItemId are not used
            // for lookup.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh = null;
            if (convertView == null)
            {
                vh = new ViewHolder();
                // The select layout provides view_call but not state or iv_bkg; the other layout
                // provides state and iv_bkg but not view_call. A holder's unused fields stay null,
                // which is why each branch below touches only its own views.
                if (mode == MODE_SELECT)
                {
                    // 签到宝宝列表界面
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.view_baby_sign_in_baby_item3, null);
                    vh.view_call = convertView
                            .findViewById(R.id.view_baby_sign_in_baby_item_name_call);
                }
                else
                {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.view_baby_sign_in_baby_item2, null);
                    vh.iv_bkg=(ImageView)convertView.findViewById(R.id.view_baby_sign_in_baby_item_iv_bkg);
                    vh.state = (ImageView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_state_imageview);
                }
                vh.head = (ImageView) convertView
                        .findViewById(R.id.view_baby_sign_in_baby_item_head_imageview);
                vh.name = (TextView) convertView
                        .findViewById(R.id.view_baby_sign_in_baby_item_name_textview);

                convertView.setTag(R.id.tag_first, vh);
                // Each cell fills its column in width. Its height is the square cell plus the name
                // height and the avatar margin; with an itemSize of 350, a name height of 40 and a
                // margin of 10 it is 400.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, 0);
                lp.width = AbsListView.LayoutParams.MATCH_PARENT;
                lp.height = itemSize
                        + (getResources().getDimensionPixelSize(R.dimen.commno_view_baby_name_height) + getResources()
                                .getDimensionPixelSize(R.dimen.commno_view_baby_avatar_margin));
                convertView.setLayoutParams(lp);
            }
            else
            {
                vh = (ViewHolder) convertView.getTag(R.id.tag_first);
            }
            // While loadPic is false the avatar is left as it was, so quick rebinds after a
            // selection or submission do not restart image requests.
            if(loadPic)
            {
                if (!StringUtils.isEmpty(babys.get(position).getThumb()))
                {
                    // The request URL is the thumb path plus "!t150" and an _upt query value that
                    // StringUtils.makeToUpyunKey_thumb derives from the same path and suffix.
                    AppContext.imageLoader.displayImage(
                            babys.get(position).getThumb()+"!t150?_upt="+StringUtils.makeToUpyunKey_thumb(babys.get(position).getThumb(), "!t150"),
                            vh.head, AppContext.options_icon);
                }
                else
                {
                    vh.head.setImageResource(R.drawable.avatar_default_big);
                }
            }
            
            vh.name.setText(babys.get(position).getName());

            if (mode == MODE_SELECT)
            {
                // The checkbox drawable reflects membership in selectBabys; tag_second carries the
                // bean that onItemClick reads back.
                if (selectBabys.containsKey(babys.get(position).getId()))
                {
                    vh.view_call.setBackgroundResource(R.drawable.btn_check_on);
                }
                else
                {
                    vh.view_call.setBackgroundResource(R.drawable.btn_check_off);
                }
                vh.view_call.setVisibility(View.VISIBLE);
                // 保存宝宝数据
                convertView.setTag(R.id.tag_second, babys.get(position));
            }
            else
            {
                // 保存宝宝数据
                convertView.setTag(R.id.tag_second, babys.get(position));
                // A submitted baby gets the visible state icon on the orange background; any other
                // baby gets a hidden icon on the white background. In normal mode both keep their
                // layout defaults.
                if (mode == MODE_RIPING)
                {
                    if (commitsSet.contains(babys.get(position).getId()))
                    {
                        vh.state.setVisibility(View.VISIBLE);
                        vh.state.setImageResource(R.drawable.btn_riping);
                        vh.iv_bkg.setImageResource(R.drawable.orange_bkg);
                    }
                    else
                    {
                        vh.state.setVisibility(View.INVISIBLE);
                        vh.iv_bkg.setImageResource(R.drawable.whit_bkg);
                    }
                }
            }
            return convertView;
        }

        public class ViewHolder
        {
            public ImageView head;

            public ImageView state;
            
            public ImageView iv_bkg;

            public TextView name;

            public View view_call;
        }

    }

    /**
     * 班级详情页面的PagerAdapter
     * 
     */
    private class ClassPagerAdapter extends PagerAdapter
    {
        /**
         * Only the view and its viewMap entry are dropped; babyMap and adapterMap keep the data,
         * so a page rebuilt later shows it without fetching again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
            // 清除viewMap中的缓存
            String classID = AppContext.classInfos.get(position).getId();
            viewMap.remove(classID);
        }

        @Override
        public int getCount()
        {
            // The page count follows AppContext.classInfos and is 0 when that is null.
            return AppContext.classInfos == null ? 0 : AppContext.classInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key object is its root view.
            return view.equals(object);
        }

        /**
         * Inflates the class page and adds it to the pager, then attaches the class's shared list
         * and adapter (creating both when absent) and registers the click, scroll-pause and
         * refresh listeners. The page's views are bundled in a ClassViewHolder so refreshUI can
         * update them.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            // 实例化viewpager容器里面的view
            View classLayout = getLayoutInflater().inflate(
                    R.layout.view_class_layout_groupedlistview, null);
            ((ViewPager) container).addView(classLayout, 0);
            PullToRefreshGridView gv = (PullToRefreshGridView) findViewById(R.id.view_class_layout_babys_gridview);
            String classID = AppContext.classInfos.get(position).getId();
            // The empty list is stored first so that the adapter and a later refreshUI share the
            // same object.
            List<BabyBean> babys = babyMap.get(classID); // 赋初值
            if (babys == null)
            {
                babys = new ArrayList<BabyBean>();
                babyMap.put(classID, babys);
            }
            BabyAdpater adapter = adapterMap.get(classID);
            if (adapter == null)
            {
                adapter = new BabyAdpater(babys, mode, selectBabys);
            }
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(ClassActivityT.this);
            gv.setOnScrollListener(AppContext.mPauseOnScrollListener);
            gv.setOnRefreshListener(ClassActivityT.this);
            adapterMap.put(classID, adapter);
            ClassViewHolder cvh = new ClassViewHolder();
            cvh.gv = gv;
            cvh.progressView = classLayout.findViewById(R.id.view_class_layout_progress_view);
            cvh.errorView = classLayout.findViewById(R.id.view_class_layout_error_view);
            cvh.errorMessage = (TextView) classLayout
                    .findViewById(R.id.view_class_layout_progress_error_message);
            cvh.reloadButton = (Button) classLayout
                    .findViewById(R.id.view_class_layout_progress_reload_button);
            classLayout.setTag(cvh);
            // An empty list shows the progress view until refreshUI hides it; the fetch itself is
            // started by onPageSelected.
            if (babys.size() == 0)
            {
                // 数据为空,准备去加载数据
                cvh.progressView.setVisibility(View.VISIBLE);
                cvh.errorView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // 已经有数据了
                cvh.progressView.setVisibility(View.INVISIBLE);
                cvh.errorView.setVisibility(View.INVISIBLE);
            }
            // Registering the page here is what lets a finished GetBabyTask update it.
            viewMap.put(classID, cvh);
            return classLayout;
        }
    }

    /**
     * 获取宝宝列表异步任务
     * 
     */
    private class GetBabyTask extends BaseTask<Void, Void, List<BabyBean>>
    {
        /**
         * The class whose babies are fetched; it keys every map that refreshUI and parserData
         * touch.
         */
        private String classID;

        private String inputtime;

        /**
         * TYPE_NORMAL or TYPE_REFRESH; only refreshUI acts on it, by ending the pull indicator.
         */
        private int type;

        /**
         * Stays null when the request fails and the body does not say there is no data; refreshUI
         * treats null as a network problem.
         */
        private List<BabyBean> parseData=null;

        public GetBabyTask(String classID, int type)
        {
            this.classID = classID;
            this.type=type;
            inputtime=DateTimeUtil.parseTime(System.currentTimeMillis());
        }

        /**
         * Every branch ends in the same network load and returns parseData, whatever the values of
         * intentTo and type.
         */
        @Override
        protected List<BabyBean> doInBackground(Void... params)
        {
            if (intentTo == INTENT_TO_BABY_HOME)
            {
                if(type==TYPE_REFRESH)
                {
                    loadDataFromNet();
                    return parseData;
                }
            }
            else if(type==TYPE_REFRESH)
            {
                loadDataFromNet();
                return parseData;
            }
            loadDataFromNet();
            return parseData;
        }

        /**
         * Posts the teacher id and class id to URLs.getClassStudent. result[0] is the status and
         * result[1] the body: "IM_000" means parse the body, a "没有数据" body means an empty list,
         * and anything else leaves parseData null.
         */
        private void loadDataFromNet()
        {
            LogUtils.d(TAG, "从网络加载数据=====>");
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("userid", AppContext.teacherid);
            postParams.put("classid", classID);
            String[] result = NetUtils.postRequest(ClassActivityT.this, null, null,
                    URLs.getClassStudent, null, postParams, null, true);
            if ("IM_000".equals(result[0]))
            {
                parseData = parserData(result[1]);
            }
            else if (!StringUtils.isEmpty(result[1]) && result[1].contains("没有数据"))
            {
                // 服务器返回没有数据，按空列表处理
                parseData = new ArrayList<BabyBean>();
            }
        }

        @Override
        protected void onPostExecute(List<BabyBean> result)
        {
            super.onPostExecute(result);
            refreshUI(result);
        }

        /**
         * Runs on the UI thread from onPostExecute. cvh is null when the class's page has been
         * destroyed, and then only the maps and the prompt or error message are affected.
         */
        private synchronized void refreshUI(List<BabyBean> result)
        {
        	ClassViewHolder cvh=viewMap.get(classID);
            if (type==TYPE_REFRESH&&cvh!=null) // 准备刷新的数据
            {
                cvh.gv.onRefreshComplete();
            }
            // Any non-null result, empty or not, hides the prompt bar.
            if (result != null)
            {
                // 网络加载到数据了
                Message msg=new Message();
                msg.what=1130;
                msg.arg1=1;
                msg.obj=getResources().getString(R.string.t_general_msg_47);
                sendHandler.sendMessage(msg);
                // The shared list is refilled in place and a new adapter is set on the grid, which
                // also replaces the one instantiateItem attached.
                if (result.size() > 0)
                {
                    // 有数据
                    List<BabyBean> babys = babyMap.get(classID);
                    if(babys==null)
                    {
                        babys=new ArrayList<BabyBean>();
                        babyMap.put(classID, babys);
                    }
                    else
                    {
                        babys.clear();
                    }
                    babys.addAll(result);
                    BabyAdpater adapter = new BabyAdpater(babys, mode, selectBabys);
                    adapterMap.put(classID, adapter);
                    adapter.notifyDataSetChanged();
                    if(cvh!=null)
                    {
                        cvh.errorView.setVisibility(View.INVISIBLE);
                        cvh.progressView.setVisibility(View.INVISIBLE);
                        cvh.gv.setAdapter(adapter);
                    }
                }
                else
                {
                    // 没有数据
                    if(cvh!=null)
                    {
                        cvh.errorView.setVisibility(View.VISIBLE);
                        cvh.progressView.setVisibility(View.INVISIBLE);
                        cvh.errorMessage.setText(getString(R.string.no_babys));
                    }
                    // With no babies, the adapter wraps the empty result list itself, and the page
                    // shows the no_babys text in its error view.
                    BabyAdpater adapter = new BabyAdpater(result, mode, selectBabys);
                    adapterMap.put(classID, adapter);
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                // A null result on a live page hides both status views and shows the prompt bar;
                // without a page, a net_error Crouton appears in the classlist_fl_rootbottom
                // container instead.
                if(cvh!=null)
                {
                    // 网络没有数据
                    cvh.errorView.setVisibility(View.INVISIBLE);
                    cvh.progressView.setVisibility(View.INVISIBLE);
                    Message msg=new Message();
                    msg.what=1130;
                    msg.arg1=0;
                    msg.obj=getResources().getString(R.string.t_general_msg_47);
                    sendHandler.sendMessage(msg);
                }
                else
                {
                    //网络出错
                    Crouton.cancelAllCroutons();
                    Crouton.showText(ClassActivityT.this, getString(R.string.net_error), Style.INFO, R.id.classlist_fl_rootbottom);
                }
            }
        }

        /**
         * Expects a body such as {"data":[{"counts":2,"dayinfo_ids":"5,9","0":{...},"1":{...}}]},
         * reading only the first array element. Returns null when "data" is not an array, and an
         * empty list when that array is empty.
         */
        private List<BabyBean> parserData(String json)
        {
            List<BabyBean> babys = null;
            if (json != null)
            {
                Object o = JSON.parseObject(json).get("data");
                if (o instanceof JSONArray)
                {
                    // json数组
                    babys = new ArrayList<BabyBean>();
                    JSONArray jArray = (JSONArray) o;
                    if (jArray.size() > 0)
                    {
                        JSONObject babysObject = jArray.getJSONObject(0);
                        int counts = babysObject.getIntValue("counts");
                        String dayinfo_ids=babysObject.getString("dayinfo_ids");
                        LogUtils.d(TAG,"dayinfo_ids----->"+dayinfo_ids);
                        // dayinfo_ids lists, comma-separated, the babies with submitted comments.
                        // Each id goes into both commitsSet and this class's commitMap set, so
                        // "5,9" adds 5 and 9 to both.
                        if(!StringUtils.isEmpty(dayinfo_ids))
                        {
                            HashSet<String> commits=null;
                            if(commitMap.get(classID)==null)
                            {
                                commits=new HashSet<String>();
                                commitMap.put(classID, commits);
                            }
                            else
                            {
                                commits=commitMap.get(classID);
                            }
                            
                            if(dayinfo_ids.contains(","))
                            {
                                String[] split = dayinfo_ids.split(",");
                                for (String bid : split)
                                {
                                    commitsSet.add(bid);
                                    commits.add(bid);
                                }
                            }
                            else
                            {
                                commitsSet.add(dayinfo_ids);
                                commits.add(dayinfo_ids);
                            }
                        }
                        // counts decides how many numbered keys are read: counts 2 reads "0" and
                        // "1". A missing key or a non-object value is skipped, and a missing
                        // counts gives 0 and therefore an empty list.
                        for (int i = 0; i < counts; i++)
                        {
                            Object o1 = babysObject.get("" + i);
                            if (o1 instanceof JSONObject)
                            {
                                JSONObject babyObject = (JSONObject) o1;
                                BabyBean bb = new BabyBean();
                                bb.setId(babyObject.getString("id"));
                                bb.setName(babyObject.getString("title"));
                                bb.setThumb(babyObject.getString("thumb"));
                                babys.add(bb);
                            }
                        }
                    }
                }
            }
            // Sorts the list with GroupedStringUtil.srot2; if that throws, the stack trace is
            // printed and the list is returned in the order it has.
            if (babys != null && babys.size() > 0)
            {
                try
                {
                    GroupedStringUtil.srot2(babys);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return  babys;
        }
    }
    
    /**
     * 延时恢复图片加载
     */
    private Handler delayHandler = new Handler()
    {
        // Message 1 turns avatar loading back on; it is posted with a 300 ms delay after each
        // notify that ran with loadPic set to false.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    loadPic = true;
                    break;
            }
        };
    };
}
