/*
 * Lets a teacher write a daily comment for one or more children of a class, and either keep it as
 * a local draft or post it to the server. A delayed handler message builds six option galleries
 * and starts GetBabyTask, which fills the horizontal child list from a cache and the network and
 * records in commitMap which children already have a comment. Tapping a child toggles it in
 * checkedSet for the draft; tapping a child that already has a comment loads that comment with
 * GetCommentsDayInfos and shows it read-only instead. saveDataToDB turns the gallery positions in
 * checkedTitles into stored codes and request fields, and SendDataTask posts them; on success the
 * handler marks the draft as sent and closes the screen.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.bean.DayComment;
import cc.ixvaVia.childTeacher.bean.DayCommentLocal;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.ClassData_DayCommentDAO;
import cc.ixvaVia.childTeacher.common.DayCommentDAO;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.GroupedStringUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.BottomListDialog;
import cc.ixvaVia.childTeacher.view.HorizontalListView;
import cc.ixvaVia.childTeacher.view.MyDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 日常发 送界面
 * 
 * 
 */
public class DayCommentActivity extends BaseActivity {

    private static final String TAG = "<DayCommentActivity>";

    private HorizontalListView hlv;
    private EditText et_content;
    private Button btn_send;
    private Button btn_save;
    /**
     * One gallery per option row, paired with the rows of statesDrawable: gallery1 uses row 0 and
     * gallery6 uses row 5. The selection listener, the restore methods and saveDataToDB all rely
     * on this pairing.
     */
    private Gallery gallery1, gallery2, gallery3, gallery4, gallery5, gallery6;

    /**
     * Children per class id, filled by GetBabyTask.onPostExecute. A null value, left by a failed
     * load, makes a later class switch fetch the list again instead of reusing it.
     */
    private HashMap<String, List<BabyBean>> babyMap = new HashMap<String, List<BabyBean>>();
    /**
     * Class whose children are listed. It is set from the opened draft, the first known class or
     * the class picker, and it is the key into babyMap and commitMap.
     */
    private String currentClassid;
    private BabyAdpater babyAdpater;
    /**
     * Ids of the children selected for the draft in the current class. It is cleared on a class
     * switch, on every list refresh and after a successful send. Its size drives the send button,
     * the save button and the back-key prompt.
     */
    private HashSet<String> checkedSet = new HashSet<String>();
    /**
     * Id of a child that already has a comment, whose sent comment is on show. While it is
     * non-null, the galleries are read-only views and the selection listener stops writing into
     * checkedTitles.
     */
    private String currentCommentBid;

    /**
     * Selected position for each of the six galleries, indexed like the statesDrawable rows.
     * initView seeds all six entries with 1, so set(index, …) never goes out of bounds.
     */
    private List<Integer> checkedTitles = new ArrayList<Integer>(6);

    /**
     * Label texts parallel to statesDrawable, built in initView because they come from resources.
     * Row 4 holds two labels to match its two images.
     */
    private String[][] statesTitle;
    private View view_prompt;
    private TextView tv_prompt;
    private ScrollView sv;
    private DayCommentAdapter dayCommentAdapter1;
    private DayCommentAdapter dayCommentAdapter2;
    private DayCommentAdapter dayCommentAdapter3;
    private DayCommentAdapter dayCommentAdapter4;
    private DayCommentAdapter dayCommentAdapter5;
    private DayCommentAdapter dayCommentAdapter6;
    /**
     * The draft being edited. It is passed in through the intent, or created by saveDataToDB on
     * the first save, and finish hands it back to the caller.
     */
    private DayCommentLocal dayCommentLocal;
    private TextView tv_total;
    private TextView tv_send;
    private TextView tv_nosend;
    /**
     * Maps a class id to the ids of children that already have a comment. It is filled from the
     * server's dayinfo_ids and extended after each successful send. Clicking these children shows
     * their comment instead of selecting them for the draft.
     */
    private HashMap<String, HashSet<String>> commitMap = new HashMap<String, HashSet<String>>();
    /**
     * Cleared after a successful send, so showSaveAlert no longer offers to save.
     */
    private boolean updateData = true;

    @Override
    protected void onDestroy() {
        // Releases the shared collections; viewHolderMap holds row holders and so keeps references
        // to views.
        viewHolderMap.clear();
        checkedTitles.clear();
        checkedSet.clear();
        babyMap.clear();
        super.onDestroy();
    }

    private Activity activity = this;
    /**
     * Makes finish set the result intent only on its first call.
     */
    private boolean hasFinished;
    private TextView tv_top_title;
    private BottomListDialog bottomListDialog;

    /**
     * 初始化图片布局的图片资源
     */
    private int[][] statesDrawable = { { R.drawable.dinner_state3, R.drawable.dinner_state2, R.drawable.dinner_state1 },// 晚餐
            { R.drawable.water_state3, R.drawable.water_state2, R.drawable.water_state1 },// 开水
            { R.drawable.sleep_state2, R.drawable.sleep_state3, R.drawable.sleep_state1 },// 睡觉
            { R.drawable.shit_state2, R.drawable.shit_state3, R.drawable.shit_state1 },// 拉屎
            { R.drawable.tw_state1, R.drawable.tw_state2 },// 体温
            { R.drawable.mood_state1, R.drawable.mood_state2, R.drawable.mood_state3 } };// 心情

    public static final int TYPE_NORMAL = 0; // 普通模式
    public static final int TYPE_REFRESH = 1; // 刷新模式

    /**
     * Input time of the draft passed in, or 0 for a new comment. A non-zero value turns off the
     * cache reads and writes in the tasks, and it is sent as the day to query. It may be in
     * milliseconds or seconds; loadDataFromNet tells the two apart.
     */
    private long time;

    @Override
    public void finish() {
        // Returns the current draft under the "data" extra with RESULT_OK, so the caller receives
        // the saved or sent state. Later calls skip this because hasFinished is set.
        if (!hasFinished) {
            if (dayCommentLocal != null) {
                Intent intent = new Intent();
                intent.putExtra("data", dayCommentLocal);
                setResult(RESULT_OK, intent);
            }
        }
        hasFinished = true;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves at once when no child is selected. With a selection, the save prompt is
        // shown and the key is consumed, so the screen stays open until the user chooses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkedSet.size() == 0) {
                return super.onKeyDown(keyCode, event);
            } else {
                showSaveAlert();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showSaveAlert() {
        // Shows nothing once a send has succeeded.
        if (updateData) {
            MyDialog dialog = new MyDialog(activity, getString(R.string.t_general_ui_1), getString(R.string.t_daycomment_ui_1), getString(R.string.t_general_ui_66),
                    getString(R.string.t_general_ui_2), new MyDialog.ClickListener() {

                        // The right button leaves without saving. The left one writes the draft
                        // through saveDataToDB(null, true), which fills no request fields, then
                        // toasts and leaves.
                        @Override
                        public void rightClick() {
                            finish();
                        }

                        @Override
                        public void leftClick() {
                            saveDataToDB(null, true);
                            ToastUtils.showShortToast(activity, R.string.t_general_msg_17);
                            finish();
                        }
                    });
            // Skips the dialog when the activity is already finishing; an exception from show is
            // only logged.
            if (!activity.isFinishing())
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void initView() {
        statesTitle = new String[][] { { getString(R.string.t_daycomment_ui_2), getString(R.string.t_daycomment_ui_3), getString(R.string.t_daycomment_ui_4) },
                { getString(R.string.t_daycomment_ui_5), getString(R.string.t_daycomment_ui_6), getString(R.string.t_daycomment_ui_7) },
                { getString(R.string.t_daycomment_ui_8), getString(R.string.t_daycomment_ui_9), getString(R.string.t_daycomment_ui_10) },
                { getString(R.string.t_daycomment_ui_11), getString(R.string.t_daycomment_ui_12), getString(R.string.t_daycomment_ui_13) },
                { getString(R.string.t_daycomment_ui_14), getString(R.string.t_daycomment_ui_15) },
                { getString(R.string.t_daycomment_ui_16), getString(R.string.t_daycomment_ui_17), getString(R.string.t_daycomment_ui_18) } };

        setContentView(R.layout.activity_day_comment);
        tv_top_title = (TextView) findViewById(R.id.view_title_bar_title_textview);
        tv_top_title.setText(R.string.t_main_ui_5);
        // Hidden here; delayHandler shows it when there is more than one class to pick from.
        findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
        hlv = (HorizontalListView) findViewById(R.id.day_comment_hlv);
        et_content = (EditText) findViewById(R.id.day_comment_et_content);
        btn_send = (Button) findViewById(R.id.day_comment_btn_send);
        btn_save = (Button) findViewById(R.id.day_comment_btn_save);
        gallery1 = (Gallery) findViewById(R.id.day_comment_fcf1);
        gallery2 = (Gallery) findViewById(R.id.day_comment_fcf2);
        gallery3 = (Gallery) findViewById(R.id.day_comment_fcf3);
        gallery4 = (Gallery) findViewById(R.id.day_comment_fcf4);
        gallery5 = (Gallery) findViewById(R.id.day_comment_fcf5);
        gallery6 = (Gallery) findViewById(R.id.day_comment_fcf6);

        // One entry per gallery, all at position 1. This matches the default selection that
        // delayHandler applies when no draft is given.
        checkedTitles.add(1);
        checkedTitles.add(1);
        checkedTitles.add(1);
        checkedTitles.add(1);
        checkedTitles.add(1);
        checkedTitles.add(1);
        view_prompt = findViewById(R.id.prompt_fl_root);
        tv_prompt = (TextView) findViewById(R.id.prompt_tv);
        tv_prompt.setTextColor(getResources().getColor(R.color.white2));
        sv = (ScrollView) findViewById(R.id.day_comment_sv);
        tv_total = (TextView) findViewById(R.id.day_comment_tv_total);
        tv_send = (TextView) findViewById(R.id.day_comment_tv_send);
        tv_nosend = (TextView) findViewById(R.id.day_comment_tv_nosend);
    };

    @Override
    protected void setListener() {
        // Shared by all six galleries; parent.getId tells which row changed. Positions are
        // recorded only outside view mode, so while a sent comment is shown the draft's choices in
        // checkedTitles survive and can be re-selected afterwards. notifyDataSetChanged redraws
        // the row so only the chosen item keeps its colour and label.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                LogUtils.d(TAG, "position=====>" + position);
                if (currentCommentBid == null) {
                    switch (parent.getId()) {
                    case R.id.day_comment_fcf1:
                        checkedTitles.set(0, position);
                        dayCommentAdapter1.notifyDataSetChanged();
                        break;
                    case R.id.day_comment_fcf2:
                        checkedTitles.set(1, position);
                        dayCommentAdapter2.notifyDataSetChanged();
                        break;
                    case R.id.day_comment_fcf3:
                        checkedTitles.set(2, position);
                        dayCommentAdapter3.notifyDataSetChanged();
                        break;
                    case R.id.day_comment_fcf4:
                        checkedTitles.set(3, position);
                        dayCommentAdapter4.notifyDataSetChanged();
                        break;
                    case R.id.day_comment_fcf5:
                        checkedTitles.set(4, position);
                        dayCommentAdapter5.notifyDataSetChanged();
                        break;
                    case R.id.day_comment_fcf6:
                        checkedTitles.set(5, position);
                        dayCommentAdapter6.notifyDataSetChanged();
                        break;
                    default:
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        gallery1.setOnItemSelectedListener(listener);
        gallery2.setOnItemSelectedListener(listener);
        gallery3.setOnItemSelectedListener(listener);
        gallery4.setOnItemSelectedListener(listener);
        gallery5.setOnItemSelectedListener(listener);
        gallery6.setOnItemSelectedListener(listener);
        btn_save.setOnClickListener(this);
        et_content.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
        // Row views carry the child id under tag_second and its ViewHolder under tag_three, both
        // set in BabyAdpater.getView. Clicks on views without both tags are ignored.
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag2 = view.getTag(R.id.tag_second);
                Object tag3 = view.getTag(R.id.tag_three);
                if (tag2 == null || !(tag2 instanceof String) || tag3 == null || !(tag3 instanceof ViewHolder)) {
                    return;
                }
                String bid = (String) tag2;
                ViewHolder vh = (ViewHolder) tag3;
                LogUtils.d(TAG, "currentCommentBid=====>" + currentCommentBid + "=====" + bid);
                // 恢复未选中点评状态的数据
                if (!StringUtils.isEmpty(currentCommentBid)) {
                    for (Map.Entry<ViewHolder, String> entry : viewHolderMap.entrySet()) {
                        if (entry.getValue().equals(currentCommentBid)) {
                            entry.getKey().iv_bkg.setImageResource(R.drawable.whit_bkg);
                            break;
                        }
                    }
                }
                //刷新
                if (commitMap.get(currentClassid) != null && commitMap.get(currentClassid).contains(bid)) {
                    if (!bid.equals(currentCommentBid)) {
                        currentCommentBid = bid;
                        vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);

                        // Loads the sent comment. GetCommentsDayInfos then locks the editor and
                        // narrows each gallery to the chosen item.
                        new GetCommentsDayInfos().start(new String[] { bid, currentClassid });
                    } else {
                        // Leaving view mode: the editor and both buttons are enabled again.
                        currentCommentBid = null;
                        et_content.setText(null);
                        et_content.setHint(R.string.t_general_ui_67);
                        et_content.setEnabled(true);
                        btn_send.setVisibility(View.VISIBLE);
                        btn_save.setVisibility(View.VISIBLE);
                        // A count of 1 in the first gallery means refreshDayCommentHasCommit
                        // narrowed the rows, since it always narrows dinner. The full option lists
                        // are put back, and each gallery is re-selected from checkedTitles, which
                        // the listener left unchanged during view mode.
                        if (dayCommentAdapter1.getCount() == 1) {
                            dayCommentAdapter6.refreshUI(statesDrawable[5], statesTitle[5], 5);
                            gallery6.setSelection(checkedTitles.get(5));
                            dayCommentAdapter5.refreshUI(statesDrawable[4], statesTitle[4], 4);
                            gallery5.setSelection(checkedTitles.get(4));
                            dayCommentAdapter4.refreshUI(statesDrawable[3], statesTitle[3], 3);
                            gallery4.setSelection(checkedTitles.get(3));
                            dayCommentAdapter3.refreshUI(statesDrawable[2], statesTitle[2], 2);
                            gallery3.setSelection(checkedTitles.get(2));
                            dayCommentAdapter2.refreshUI(statesDrawable[1], statesTitle[1], 1);
                            gallery2.setSelection(checkedTitles.get(1));
                            dayCommentAdapter1.refreshUI(statesDrawable[0], statesTitle[0], 0);
                            gallery1.setSelection(checkedTitles.get(0));
                        }
                    }
                } else {
                    /**
                     * 对宝宝点评的内容和图表恢复初始化状态
                     */
                    {

                        // Clicking a child without a sent comment first ends view mode, so the
                        // draft can be edited again.
                        if (currentCommentBid != null) {
                            currentCommentBid = null;
                            et_content.setText(null);
                            et_content.setHint(R.string.t_general_ui_67);
                            et_content.setEnabled(true);
                            btn_send.setVisibility(View.VISIBLE);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                    }

                    // Toggles the child; only a newly selected child gets the pulse animation.
                    if (checkedSet.contains(bid)) {
                        checkedSet.remove(bid);
                        vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
                    } else {
                        checkedSet.add(bid);
                        vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
                        playAnimationScale(vh);
                    }
                    checkBottomView();
                    // The galleries may still be narrowed from a comment shown earlier, so they
                    // are restored to the full lists and the draft's positions.
                    if (dayCommentAdapter1.getCount() == 1) {

                        dayCommentAdapter6.refreshUI(statesDrawable[5], statesTitle[5], 5);
                        gallery6.setSelection(checkedTitles.get(5));

                        dayCommentAdapter5.refreshUI(statesDrawable[4], statesTitle[4], 4);
                        gallery5.setSelection(checkedTitles.get(4));

                        dayCommentAdapter4.refreshUI(statesDrawable[3], statesTitle[3], 3);
                        gallery4.setSelection(checkedTitles.get(3));

                        dayCommentAdapter3.refreshUI(statesDrawable[2], statesTitle[2], 2);
                        gallery3.setSelection(checkedTitles.get(2));

                        dayCommentAdapter2.refreshUI(statesDrawable[1], statesTitle[1], 1);
                        gallery2.setSelection(checkedTitles.get(1));

                        dayCommentAdapter1.refreshUI(statesDrawable[0], statesTitle[0], 0);
                        gallery1.setSelection(checkedTitles.get(0));
                    }

                }

            }

        });
    }

    /**
     * With no selection, the send and save buttons are hidden and send gets its plain label.
     * Otherwise send is labelled with the count; for example, three selected children format
     * t_general_ui_69 with 3.
     */
    private void checkBottomView() {
        if (checkedSet.size() == 0) {
            btn_send.setText(R.string.t_general_ui_68);
            btn_send.setVisibility(View.INVISIBLE);
            btn_save.setVisibility(View.INVISIBLE);
        } else {
            btn_send.setText(String.format(getString(R.string.t_general_ui_69), checkedSet.size()));
            btn_send.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs pulse animators from Utils on the name (between 0.85 and 1.1) and on the avatar
     * (between 0.95 and 1.05), each after a 100 ms delay.
     */
    private void playAnimationScale(final ViewHolder vh) {
        ObjectAnimator nameAnim = Utils.getPulseAnimator(vh.name, 0.85f, 1.1f);
        nameAnim.setStartDelay(100);
        nameAnim.start();
        ObjectAnimator picAnim = Utils.getPulseAnimator(vh.head, 0.95f, 1.05f);
        picAnim.setStartDelay(100);
        picAnim.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // The title back button acts like the back key: it leaves when nothing is selected and
        // otherwise prompts to save.
        case R.id.view_title_bar_left_button:
            if (checkedSet.size() == 0) {
                finish();
            } else {
                showSaveAlert();
            }
            break;
        case R.id.day_comment_et_content:
            // On layouts flagged as pad, tapping the text box scrolls the form to the bottom 100
            // ms later, through delayHandler message 1.
            if (getResources().getBoolean(R.bool.ispad)) {
                delayHandler.sendEmptyMessageDelayed(1, 100);
            }
            break;
        case R.id.day_comment_btn_save:

            // Saving needs at least one selected child. saveDataToDB(null, true) writes the draft,
            // and finish returns it to the caller.
            if (checkedSet.size() == 0) {
                ToastUtils.showShortToast(this, R.string.t_general_msg_20);
                return;
            } else {
                saveDataToDB(null, true);
                finish();
            }
            break;
        case R.id.day_comment_btn_send:
            // Builds the confirm text from the selected children in list order, with a full-width
            // comma before each name. substring(1) drops the first comma, so Ann and Bo give
            // "Ann，Bo".
            if (checkedSet.size() > 0 && babyMap.get(currentClassid) != null) {// 当前班级是否存在宝宝
                StringBuilder selectBabyNamesBuilder = new StringBuilder();
                for (BabyBean babyBean : babyMap.get(currentClassid)) {

                    if (checkedSet.contains(babyBean.getId())) {
                        selectBabyNamesBuilder.append("，").append(babyBean.getName());
                    }
                }
                MyDialog dialog = new MyDialog(this, getString(R.string.t_main_ui_5), getString(R.string.t_daycomment_ui_19), selectBabyNamesBuilder
                        .substring(1), getString(R.string.t_general_ui_2), getString(R.string.t_general_ui_68), new MyDialog.ClickListener() {

                    @Override
                    public void rightClick() {
                        Map<String, String> netParams = new HashMap<String, String>();
                        // A draft's input time is sent in seconds; for example, 1500000000000 ms
                        // becomes 1500000000. Without it, saveDataToDB adds the current time.
                        // Passing false makes saveDataToDB only fill netParams and the draft
                        // object, and SendDataTask then posts the fields.
                        if (dayCommentLocal != null && dayCommentLocal.getInputtime() > 0) {

                            netParams.put("time", Long.toString(dayCommentLocal.getInputtime() / 1000));
                        }
                        saveDataToDB(netParams, false);
                        new SendDataTask(netParams).start();
                    }

                    @Override
                    public void leftClick() {

                    }
                });
                if (!this.isFinishing()) {
                    dialog.show();
                }
            } else {
                ToastUtils.showShortToast(this, R.string.t_general_msg_19);
            }
            break;

        case R.id.view_title_bar_right_button:
            // The picker marks the current class. Picking another class reuses its cached children
            // from babyMap, clears the selection and recounts the header; if nothing is cached,
            // GetBabyTask loads the class. Picking the current class does nothing.
            if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
                int checkedPosition = 0;
                String[] titles = new String[AppContext.classInfos.size()];
                for (int i = 0; i < AppContext.classInfos.size(); i++) {
                    titles[i] = AppContext.classInfos.get(i).getTitle();
                    if (AppContext.classInfos.get(i).getId().equals(currentClassid)) {
                        checkedPosition = i;
                    }
                }
                bottomListDialog = new BottomListDialog(activity, true, getString(R.string.t_general_ui_70), titles, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!activity.isFinishing()) {
                            bottomListDialog.dismiss();
                            if (!AppContext.classInfos.get(position).getId().equals(currentClassid)) {
                                currentClassid = AppContext.classInfos.get(position).getId();
                                if (babyMap.get(currentClassid) != null) {
                                    babyAdpater.refreshUI(babyMap.get(currentClassid));
                                    if (babyMap.get(currentClassid).size() == 0) {
                                        tv_prompt.setText(R.string.t_general_msg_18);
                                        view_prompt.setVisibility(View.VISIBLE);
                                    } else {
                                        view_prompt.setVisibility(View.GONE);
                                    }
                                    checkedSet.clear();
                                    btn_send.setText(R.string.t_general_ui_68);
                                    btn_send.setBackgroundColor(getResources().getColor(R.color.orange4));
                                    initTopPromptText();
                                } else {
                                    new GetBabyTask(AppContext.classInfos.get(position).getTitle(), currentClassid, TYPE_NORMAL).start();
                                }

                            }
                        }
                    }

                });
                bottomListDialog.setCheckedPosition(checkedPosition);
                if (!activity.isFinishing()) {
                    bottomListDialog.show();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Header counts: the total comes from the adapter, the sent count from commitMap, and the
     * not-sent count is their difference. For example, 20 children with 5 in commitMap show 20, 5
     * and 15. Without an adapter, all three labels are cleared.
     */
    private void initTopPromptText() {

        if (babyAdpater != null) {
            tv_total.setText(String.format(getString(R.string.t_general_ui_71), babyAdpater.getCount()));
            if (commitMap.get(currentClassid) != null) {
                tv_send.setText(String.format(getString(R.string.t_general_ui_72), commitMap.get(currentClassid).size()));
                tv_nosend.setText(String.format(getString(R.string.t_general_ui_73), babyAdpater.getCount() - commitMap.get(currentClassid).size()));
            } else {
                tv_send.setText(String.format(getString(R.string.t_general_ui_72), 0));
                tv_nosend.setText(String.format(getString(R.string.t_general_ui_73), babyAdpater.getCount()));
            }
        } else {
            tv_total.setText(null);
            tv_send.setText(null);
            tv_nosend.setText(null);
        }
    }

    @Override
    protected void fillData() {
        super.fillData();
        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra("data");
            if (serializable != null && serializable instanceof DayCommentLocal) {
                dayCommentLocal = (DayCommentLocal) serializable;
                time = dayCommentLocal.getInputtime();
                if (!StringUtils.isEmpty(dayCommentLocal.getClass_id())) {
                    currentClassid = dayCommentLocal.getClass_id();
                }
            }
        }
        delayHandler.sendEmptyMessageDelayed(2, 100);

    }

    /**
     * 按已保存的点评选中各项
     */
    private void refreshDayCommentHasSave(DayComment dayComment) {
        // Maps stored codes back to gallery positions, the inverse of saveDataToDB. Mood and sleep
        // map 1→1, 2→0 and 3→2, temperature maps 1→1 and 2→0, and dinner, water and shit use the
        // code minus one. Outside view mode, the selection listener then writes these positions
        // into checkedTitles.
        et_content.setText(dayComment.getTea_info());
        switch (dayComment.getMood()) {
        case 1:
            gallery6.setSelection(1);
            break;
        case 2:
            gallery6.setSelection(0);
            break;
        case 3:
            gallery6.setSelection(2);
            break;
        default:
            break;
        }
        switch (dayComment.getTw()) {
        case 1:
            gallery5.setSelection(1);
            break;
        case 2:
            gallery5.setSelection(0);
            break;
        default:
            break;
        }
        gallery4.setSelection(dayComment.getShit() - 1);
        switch (dayComment.getSleep()) {
        case 1:
            gallery3.setSelection(1);
            break;
        case 2:
            gallery3.setSelection(0);
            break;
        case 3:
            gallery3.setSelection(2);
            break;
        default:
            break;
        }
        gallery2.setSelection(dayComment.getWater() - 1);
        gallery1.setSelection(dayComment.getDinner() - 1);
    }

    /**
     * 已发送的点评只显示选中的那一项
     */
    private void refreshDayCommentHasCommit(DayComment dayComment) {
        // Replaces each gallery's items with the one chosen option, using the same
        // code-to-position mapping as refreshDayCommentHasSave. The two-argument refreshUI keeps
        // each adapter's row index, and a single item is drawn in full colour with its label.
        // Mood, sleep or temperature codes outside the listed cases leave that gallery unchanged.
        int index = dayComment.getMood();
        switch (index) {
        case 1:
            dayCommentAdapter6.refreshUI(new int[] { statesDrawable[5][1] }, new String[] { statesTitle[5][1] });
            break;
        case 2:
            dayCommentAdapter6.refreshUI(new int[] { statesDrawable[5][0] }, new String[] { statesTitle[5][0] });
            break;
        case 3:
            dayCommentAdapter6.refreshUI(new int[] { statesDrawable[5][2] }, new String[] { statesTitle[5][2] });
            break;
        default:
            break;
        }
        switch (dayComment.getTw()) {
        case 1:
            dayCommentAdapter5.refreshUI(new int[] { statesDrawable[4][1] }, new String[] { statesTitle[4][1] });
            break;
        case 2:
            dayCommentAdapter5.refreshUI(new int[] { statesDrawable[4][0] }, new String[] { statesTitle[4][0] });
            break;
        default:
            break;
        }
        index = dayComment.getShit() - 1;
        dayCommentAdapter4.refreshUI(new int[] { statesDrawable[3][index] }, new String[] { statesTitle[3][index] });
        switch (dayComment.getSleep()) {
        case 1:
            dayCommentAdapter3.refreshUI(new int[] { statesDrawable[2][1] }, new String[] { statesTitle[2][1] });
            break;
        case 2:
            dayCommentAdapter3.refreshUI(new int[] { statesDrawable[2][0] }, new String[] { statesTitle[2][0] });
            break;
        case 3:
            dayCommentAdapter3.refreshUI(new int[] { statesDrawable[2][2] }, new String[] { statesTitle[2][2] });
            break;
        default:
            break;
        }
        index = dayComment.getWater() - 1;
        dayCommentAdapter2.refreshUI(new int[] { statesDrawable[1][index] }, new String[] { statesTitle[1][index] });
        index = dayComment.getDinner() - 1;
        dayCommentAdapter1.refreshUI(new int[] { statesDrawable[0][index] }, new String[] { statesTitle[0][index] });
    }

    /**
     * 把当前点评写入 dayCommentLocal，netParams 不为空时同时填充发送参数
     */
    private void saveDataToDB(Map<String, String> netParams, boolean saveToDB) {
        // Does nothing without a selection, or when there is neither a draft nor any child in the
        // current class.
        if (checkedSet.size() != 0 && (dayCommentLocal != null || babyMap.get(currentClassid) != null && babyMap.get(currentClassid).size() > 0)) {
            // A new draft takes the current time as its input time and update time, plus its day
            // string and the current class; an existing draft only gets a new update time.
            if (dayCommentLocal == null) {
                dayCommentLocal = new DayCommentLocal();
                long currentTime = System.currentTimeMillis();
                dayCommentLocal.setInputtime(currentTime);
                dayCommentLocal.setUpdatetime(currentTime);
                dayCommentLocal.setFormatTime(DateTimeUtil.getDayTime(currentTime));
                dayCommentLocal.setClass_id(currentClassid);
            } else {
                dayCommentLocal.setUpdatetime(System.currentTimeMillis());
            }
            StringBuilder selectBabyNamesBuild = new StringBuilder();
            StringBuilder selectBabyIdsBuild = new StringBuilder();
            // Collects the ids and names of the selected children in list order, each with a
            // leading comma. Selected ids that are not in the current class list are dropped.
            if (babyMap.get(currentClassid) != null) {
                for (BabyBean babyBean : babyMap.get(currentClassid)) {
                    if (checkedSet.contains(babyBean.getId())) {
                        selectBabyNamesBuild.append(",").append(babyBean.getName());
                        selectBabyIdsBuild.append(",").append(babyBean.getId());
                    }
                }
            }
            if (netParams != null) {
                // The request list drops the leading comma, for example "7,9".
                netParams.put("babyid", selectBabyIdsBuild.substring(1));
            }
            // The stored id list keeps a comma at both ends, for example ",7,9,"; a length above 2
            // means at least one id. GetBabyTask.refreshUI splits this list and skips the empty
            // parts.
            selectBabyIdsBuild.append(",");
            if (selectBabyIdsBuild.length() > 2) {
                dayCommentLocal.setBabyids(selectBabyIdsBuild.toString());
            }
            if (selectBabyNamesBuild.length() > 1) {
                dayCommentLocal.setBabynames(selectBabyNamesBuild.substring(1));
            }
            // Gallery positions become stored codes. Mood and sleep map 0→2, 1→1 and 2→3; dinner,
            // water and shit use the position plus one; temperature maps 0→2 and 1→1.
            switch (checkedTitles.get(5)) {
            case 0:
                dayCommentLocal.setMood(2);
                break;
            case 1:
                dayCommentLocal.setMood(1);
                break;
            case 2:
                dayCommentLocal.setMood(3);
                break;
            default:
                break;
            }
            dayCommentLocal.setDinner(checkedTitles.get(0) + 1);
            dayCommentLocal.setWater(checkedTitles.get(1) + 1);
            switch (checkedTitles.get(2)) {
            case 0:
                dayCommentLocal.setSleep(2);
                break;
            case 1:
                dayCommentLocal.setSleep(1);
                break;
            case 2:
                dayCommentLocal.setSleep(3);
                break;
            default:
                break;
            }
            switch (checkedTitles.get(4)) {
            case 0:
                dayCommentLocal.setTw(2);
                break;
            case 1:
                dayCommentLocal.setTw(1);
                break;
            default:
                break;
            }
            dayCommentLocal.setShit(checkedTitles.get(3) + 1);
            // The draft keeps the teacher's text. When netParams is given, "content" is
            // overwritten below with the summary, and SendDataTask sends the text as "info".
            dayCommentLocal.setTea_info(et_content.getText().toString());
            if (netParams != null) {
                netParams.put("dinner", Integer.toString(dayCommentLocal.getDinner()));
                netParams.put("water", Integer.toString(dayCommentLocal.getWater()));
                netParams.put("sleep", Integer.toString(dayCommentLocal.getSleep()));
                netParams.put("shit", Integer.toString(dayCommentLocal.getShit()));
                netParams.put("tw", Integer.toString(dayCommentLocal.getTw()));
                netParams.put("mood", Integer.toString(dayCommentLocal.getMood()));
                netParams.put("content", dayCommentLocal.getTea_info());
                netParams.put("class_id", currentClassid);
                // Keeps the draft time already put in by the send dialog; otherwise the current
                // time in seconds is used.
                if (!netParams.containsKey("time")) {
                    netParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                }
                // Builds a summary: a lead string, then one phrase per code, joined by full-width
                // commas and ending with a full stop after the shit phrase. A code outside the
                // listed cases adds nothing.
                StringBuilder contentBuilder = new StringBuilder(getString(R.string.t_daycomment_ui_20));
                switch (dayCommentLocal.getMood()) {
                case 1:
                    contentBuilder.append(getString(R.string.t_daycomment_ui_21));
                    break;
                case 2:
                    contentBuilder.append(getString(R.string.t_daycomment_ui_22));
                    break;
                case 3:
                    contentBuilder.append(getString(R.string.t_daycomment_ui_23));
                    break;
                default:
                    break;
                }
                switch (dayCommentLocal.getDinner()) {
                case 1:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_24));
                    break;
                case 2:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_25));
                    break;
                case 3:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_26));
                    break;
                default:
                    break;
                }
                switch (dayCommentLocal.getWater()) {
                case 1:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_27));
                    break;
                case 2:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_28));
                    break;
                case 3:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_29));
                    break;
                default:
                    break;
                }
                switch (dayCommentLocal.getSleep()) {
                case 1:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_30));
                    break;
                case 2:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_31));
                    break;
                case 3:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_32));
                    break;
                default:
                    break;
                }
                switch (dayCommentLocal.getTw()) {
                case 1:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_33));
                    break;
                case 2:
                    contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_34));
                    break;
                default:
                    break;
                }
                switch (dayCommentLocal.getShit()) {
                case 1:
                    if (contentBuilder != null) {
                        contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_35)).append("。");
                    }
                    break;
                case 2:
                    if (contentBuilder != null) {
                        contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_36)).append("。");
                    }
                    break;
                case 3:
                    if (contentBuilder != null) {
                        contentBuilder.append("，").append(getString(R.string.t_daycomment_ui_37)).append("。");
                    }
                    break;
                default:
                    break;
                }
                netParams.put("content", contentBuilder.toString());
            }
            LogUtils.d(TAG, "保存数据=====>" + dayCommentLocal);
            // Sending passes false, so the draft is written only after the server accepts it, in
            // hadnler.
            if (saveToDB) {
                DayCommentDAO.getInstance().update(dayCommentLocal);
            }
        }
    }

    /**
     * Message 1 scrolls to the bottom; message 2 runs the deferred setup from fillData.
     */
    private Handler delayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                sv.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            case 2:
                // The class picker button is shown only when there is more than one class.
                if (AppContext.classInfos != null && AppContext.classInfos.size() > 1) {
                    Button btn_right = (Button) findViewById(R.id.view_title_bar_right_button);
                    btn_right.setText(null);
                    btn_right.setBackgroundResource(R.drawable.selector_btn_xiala);
                    btn_right.setOnClickListener(DayCommentActivity.this);
                    btn_right.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
                }

                // Each adapter gets its row index, so it can read its selected position from
                // checkedTitles.
                dayCommentAdapter1 = new DayCommentAdapter(statesDrawable[0], statesTitle[0], 0);
                gallery1.setAdapter(dayCommentAdapter1);

                dayCommentAdapter2 = new DayCommentAdapter(statesDrawable[1], statesTitle[1], 1);
                gallery2.setAdapter(dayCommentAdapter2);

                dayCommentAdapter3 = new DayCommentAdapter(statesDrawable[2], statesTitle[2], 2);
                gallery3.setAdapter(dayCommentAdapter3);

                dayCommentAdapter4 = new DayCommentAdapter(statesDrawable[3], statesTitle[3], 3);
                gallery4.setAdapter(dayCommentAdapter4);

                dayCommentAdapter5 = new DayCommentAdapter(statesDrawable[4], statesTitle[4], 4);
                gallery5.setAdapter(dayCommentAdapter5);

                dayCommentAdapter6 = new DayCommentAdapter(statesDrawable[5], statesTitle[5], 5);
                gallery6.setAdapter(dayCommentAdapter6);

                // A draft restores its own choices. Otherwise every gallery starts at position 1:
                // the middle of a three-item row, or the second of the two temperature items.
                if (dayCommentLocal != null) {
                    LogUtils.d(TAG, "本地数据=====>" + dayCommentLocal);
                    refreshDayCommentHasSave(dayCommentLocal);
                } else {
                    gallery1.setSelection(1);

                    gallery2.setSelection(1);

                    gallery3.setSelection(1);

                    gallery4.setSelection(1);

                    gallery5.setSelection(1);

                    gallery6.setSelection(1);
                }

                // Uses the draft's class and looks up its title, keeping the page title if the
                // class is not among classInfos. Without a draft class, the first class is taken.
                // With no classes at all, no load starts.
                if (!StringUtils.isEmpty(currentClassid)) {
                    String className = getString(R.string.t_main_ui_5);
                    if (AppContext.classInfos != null) {
                        for (int i = 0; i < AppContext.classInfos.size(); i++) {
                            if (AppContext.classInfos.get(i).getId().equals(currentClassid)) {
                                className = AppContext.classInfos.get(i).getTitle();
                            }
                        }
                    }
                    new GetBabyTask(className, currentClassid, TYPE_NORMAL).start();
                } else if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
                    currentClassid = AppContext.classInfos.get(0).getId();
                    new GetBabyTask(AppContext.classInfos.get(0).getTitle(), currentClassid, TYPE_NORMAL).start();
                }

                break;
            default:
                break;
            }
        };
    };
    /**
     * Maps each live row holder to its child id, so code can reach the row of a given child. It is
     * cleared whenever the child list changes.
     */
    private Map<ViewHolder, String> viewHolderMap = new HashMap<ViewHolder, String>();

    /**
     * Lists the current class's children. commitsSet is looked up in commitMap for the current
     * class at construction and on each refreshUI.
     */
    private class BabyAdpater extends BaseAdapter {

        private List<BabyBean> babys;
        private HashSet<String> commitsSet;

        public BabyAdpater(List<BabyBean> babys) {
            super();
            viewHolderMap.clear();
            this.babys = babys;
            commitsSet = commitMap.get(currentClassid);
        }

        public void refreshUI(List<BabyBean> babys) {
            this.babys = babys;
            viewHolderMap.clear();
            commitsSet = commitMap.get(currentClassid);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return babys == null ? 0 : babys.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_baby_sign_in_baby_item5, null);
                vh.iv_bkg = (ImageView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_iv_bkg);
                vh.state = (ImageView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_state_imageview);
                vh.head = (ImageView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_head_imageview);
                vh.name = (TextView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_name_textview);
                convertView.setTag(R.id.tag_first, vh);
                // Rows are as wide as the item size, and as tall as the item size plus the name
                // height and the avatar margin.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, 0);
                lp.width = getResources().getDimensionPixelSize(R.dimen.day_comment_baby_item_height);
                lp.height = getResources().getDimensionPixelSize(R.dimen.day_comment_baby_item_height)
                        + (getResources().getDimensionPixelSize(R.dimen.commno_view_baby_name_height) + getResources().getDimensionPixelSize(
                                R.dimen.commno_view_baby_avatar_margin));
                convertView.setLayoutParams(lp);
                // A freshly inflated row for a child replaces any older holder mapped to the same
                // id; removing from values() removes those map entries.
                if (viewHolderMap.containsValue(babys.get(position).getId())) {
                    viewHolderMap.values().removeAll(Collections.singleton(babys.get(position).getId()));
                }
            } else {
                vh = (ViewHolder) convertView.getTag(R.id.tag_first);

            }

            viewHolderMap.put(vh, babys.get(position).getId());
            // The avatar URL is the thumb plus a fixed suffix and a query value that StringUtils
            // builds from the thumb. Children without a thumb get the default avatar.
            if (!StringUtils.isEmpty(babys.get(position).getThumb())) {
                AppContext.imageLoader.displayImage(
                        babys.get(position).getThumb() + "!t150?_upt=" + StringUtils.makeToUpyunKey_thumb(babys.get(position).getThumb(), "!t150"), vh.head,
                        AppContext.options_icon);
            } else {
                vh.head.setImageResource(R.drawable.avatar_default_big);
            }
            vh.name.setText(babys.get(position).getName());
            // Children with a sent comment show the state icon and are highlighted only while
            // their comment is on show. Other children show their draft selection from checkedSet.
            if ((commitsSet != null && commitsSet.contains(babys.get(position).getId()))) {
                vh.state.setVisibility(View.VISIBLE);
                vh.state.setImageResource(R.drawable.btn_riping);
                if (babys.get(position).getId().equals(currentCommentBid)) {
                    vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
                } else {
                    vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
                }

            } else {
                vh.state.setVisibility(View.INVISIBLE);
                if (checkedSet.contains(babys.get(position).getId())) {
                    vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
                } else {
                    vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
                }
            }
            // Read back by the list click handler.
            convertView.setTag(R.id.tag_second, babys.get(position).getId());
            convertView.setTag(R.id.tag_three, vh);
            return convertView;
        }

    }

    /**
     * Loads a class's children and finds which of them already have a comment. TYPE_NORMAL shows
     * cached data first for a new comment and then always asks the network; TYPE_REFRESH goes
     * straight to the network.
     */
    private class GetBabyTask extends BaseTask<Void, Void, List<BabyBean>> {

        private List<BabyBean> parseData = null;
        private String className;
        private String classID;
        private String inputtime;
        private String errorMsg;
        private int type;

        public GetBabyTask(String className, String classID, int type) {
            super();
            this.className = className;
            this.classID = classID;
            this.type = type;
            // Cache key for the class data, formatted from the current time by
            // DateTimeUtil.parseTime.
            inputtime = DateTimeUtil.parseTime(System.currentTimeMillis());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog();
        }

        @Override
        protected List<BabyBean> doInBackground(Void... params) {

            if (type == TYPE_REFRESH) {
                loadDataFromNet();
            } else {
                // Cached data is used only for new comments (time 0). The background thread hands
                // it to refreshUI through runOnUiThread, so the list appears before the network
                // answers.
                if (time == 0) {

                    String data = ClassData_DayCommentDAO.getInstance().queryData(classID, inputtime);
                    if (!StringUtils.isEmpty(data)) {
                        parseData = parserData(data);
                        if (parseData != null && parseData.size() > 0) {
                            LogUtils.d(TAG, "从本地加载数据=====>");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    refreshUI(parseData);
                                }
                            });

                        }
                    }
                }
                // A successful request replaces parseData. If the request fails with an error,
                // parseData still holds the cached list and that list is returned.
                loadDataFromNet();
            }
            return parseData;
        }

        private void loadDataFromNet() {
            LogUtils.d(TAG, "从网络加载数据=====>");
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("token", AppContext.token);
            postParams.put("userid", AppContext.teacherid);
            // Time defaults to now in seconds. A draft time above 10^12 is taken as milliseconds
            // and divided by 1000, so 1500000000000 becomes 1500000000; smaller values are sent as
            // they are.
            postParams.put("class", new StringBuilder().append(classID).toString());
            postParams.put("time", new StringBuilder().append(System.currentTimeMillis() / 1000).toString());
            if (time > 0) {
                if (time > 1000000000000l) {

                    postParams.put("time", Long.toString(time / 1000));
                } else {

                    postParams.put("time", Long.toString(time));
                }
            }
            String[] result = NetUtils.postRequest(DayCommentActivity.this, null, null, URLs.teacherCheckDayinfoUrl, null, postParams, null, true);
            // IM_000 is the code treated as success. A non-empty list is cached for new comments,
            // and DayCommentDAO.deleteData is called with 1 and today's day string. A failure
            // whose text holds the server's no-data message counts as an empty class; other
            // failures keep their text for the prompt.
            if ("IM_000".equals(result[0])) {

                parseData = parserData(result[1]);
                if (parseData != null && parseData.size() > 0) {
                    if (time == 0) {
                        ClassData_DayCommentDAO.getInstance().updateData(classID, result[1], inputtime);
                    }
                    DayCommentDAO.getInstance().deleteData(1, DateTimeUtil.getDayTime(System.currentTimeMillis()));
                }
            } else {
                if (!StringUtils.isEmpty(result[1]) && result[1].contains("没有数据")) {
                    parseData = new ArrayList<BabyBean>();
                } else {
                    errorMsg = result[1];
                }
            }
        }

        /**
         * A null result means the load failed, and the prompt shows errorMsg or a network message.
         * An empty list shows the no-children prompt. The result is cached in babyMap even when
         * null, so a later class switch loads it again.
         */
        @Override
        protected void onPostExecute(List<BabyBean> result) {
            super.onPostExecute(result);
            refreshUI(result);

            if (result == null) {
                if (!StringUtils.isEmpty(errorMsg)) {
                    tv_prompt.setText(errorMsg);
                } else {
                    tv_prompt.setText(R.string.t_net_msg11);
                }
                view_prompt.setVisibility(View.VISIBLE);
            } else if (result.size() == 0) {
                tv_prompt.setText(R.string.t_general_msg_18);
                view_prompt.setVisibility(View.VISIBLE);
            } else {

                view_prompt.setVisibility(View.GONE);
            }
            babyMap.put(classID, result);
            closeLoadDialog();
        }

        /**
         * Rebuilds the selection from the draft's comma-separated id list, so the draft's children
         * are checked again. It then updates the buttons, the list and the header counts. It runs
         * once for cached data and again after the network load.
         */
        private synchronized void refreshUI(List<BabyBean> result) {
            checkedSet.clear();
            if (dayCommentLocal != null) {
                String babyids = dayCommentLocal.getBabyids();
                if (!StringUtils.isEmpty(babyids)) {

                    String[] split = babyids.split(",");
                    if (split != null && split.length > 0) {
                        for (String bid : split) {
                            if (!StringUtils.isEmpty(bid)) {
                                checkedSet.add(bid);
                            }
                        }
                    }
                }

            }
            checkBottomView();
            if (babyAdpater == null) {
                babyAdpater = new BabyAdpater(result);
                hlv.setAdapter(babyAdpater);
            } else {
                babyAdpater.refreshUI(result);
            }
            tv_top_title.setText(className);
            if (result != null) {
                tv_total.setText(String.format(getString(R.string.t_general_ui_71), result.size()));
                if (commitMap.get(currentClassid) != null) {
                    tv_send.setText(String.format(getString(R.string.t_general_ui_72), commitMap.get(currentClassid).size()));
                    tv_nosend.setText(String.format(getString(R.string.t_general_ui_73), result.size() - commitMap.get(currentClassid).size()));
                } else {
                    tv_send.setText(String.format(getString(R.string.t_general_ui_72), 0));
                    tv_nosend.setText(String.format(getString(R.string.t_general_ui_73), result.size()));
                }
            } else {
                tv_total.setText(null);
                tv_send.setText(null);
                tv_nosend.setText(null);
            }
        }

        /**
         * Expects "data" to be an array whose first object holds counts, dayinfo_ids, and children
         * under keys "0" to counts-1, each with id, title and thumb. dayinfo_ids, either one id or
         * a comma list, is added to commitMap under currentClassid. Returns null when "data" is
         * not an array and an empty list for an empty array; sorting errors are only logged.
         */
        private List<BabyBean> parserData(String data) {
            List<BabyBean> babys = null;
            if (data != null) {
                JSONObject json = JSON.parseObject(data);
                Object object = json.get("data");
                if (object instanceof JSONArray) {
                    babys = new ArrayList<BabyBean>();
                    JSONArray jArray = (JSONArray) object;
                    if (jArray.size() > 0) {
                        JSONObject babysObject = jArray.getJSONObject(0);
                        int counts = babysObject.getIntValue("counts");
                        String dayinfo_ids = babysObject.getString("dayinfo_ids");
                        LogUtils.d(TAG, "dayinfo_ids----->" + dayinfo_ids);
                        if (commitMap.get(currentClassid) == null) {
                            commitMap.put(currentClassid, new HashSet<String>());
                        }
                        if (!StringUtils.isEmpty(dayinfo_ids)) {
                            if (dayinfo_ids.contains(",")) {
                                String[] split = dayinfo_ids.split(",");
                                for (String bid : split) {
                                    commitMap.get(currentClassid).add(bid);
                                }
                            } else {
                                commitMap.get(currentClassid).add(dayinfo_ids);
                            }
                        }
                        for (int i = 0; i < counts; i++) {
                            Object o = babysObject.get(i + "");
                            if (o instanceof JSONObject) {
                                JSONObject babyObject = (JSONObject) o;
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
            if (babys != null && babys.size() > 0) {

                try {
                    GroupedStringUtil.srot2(babys);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return babys;
        }
    }

    /**
     * Posts the fields filled by saveDataToDB, plus the teacher's text as "info" and the login
     * values.
     */
    private class SendDataTask extends BaseTask<Void, Void, String> {
        private Map<String, String> netParams;

        public SendDataTask(Map<String, String> netParams) {
            super();
            this.netParams = netParams;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            netParams.put("info", et_content.getText().toString());
            netParams.put("token", AppContext.token);
            netParams.put("userid", AppContext.teacherid);
            netParams.put("school_id", AppContext.school_id);
            String[] results = NetUtils.postRequest(activity, null, null, URLs.addTodayInfoUrl, null, netParams, null, true);
            // On success, hadnler message 10001 marks the draft as sent, stores it and closes the
            // screen. On failure, the server text is shown through showCroutonOnUI from the
            // background thread.
            if ("IM_000".equals(results[0])) {
                hadnler.sendEmptyMessage(10001);
                
            } else {
                ToastUtils.showCroutonOnUI(activity, R.id.day_comment_fl_prompt, results[1]);
            }

            return results[1];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeLoadDialog();
            // A result containing the server's success word counts as sent. The selected rows are
            // marked as commented, the selection moves into commitMap and is cleared, and the
            // header is recounted. Any other text is shown as it is, and empty text shows a
            // general failure message.
            if (!StringUtils.isEmpty(result)) {
                if (result.contains("成功")) {
                    ToastUtils.showCrouton(activity, R.id.day_comment_fl_prompt, getString(R.string.t_general_msg_21));
                    et_content.setText(null);
                    et_content.setHint(R.string.t_general_ui_67);
                    btn_send.setText(R.string.t_general_ui_68);
                    btn_send.setBackgroundColor(getResources().getColor(R.color.orange4));
                    for (Map.Entry<ViewHolder, String> entry : viewHolderMap.entrySet()) {
                        if (checkedSet.contains(entry.getValue())) {
                            entry.getKey().iv_bkg.setImageResource(R.drawable.whit_bkg);
                            entry.getKey().state.setVisibility(View.VISIBLE);
                            entry.getKey().state.setImageResource(R.drawable.btn_riping);
                        }
                    }
                    if (commitMap.get(currentClassid) == null) {
                        commitMap.put(currentClassid, new HashSet<String>());
                    }

                    commitMap.get(currentClassid).addAll(checkedSet);
                    checkedSet.clear();
                    initTopPromptText();
                    // Reports the send as an analytics event tagged with the school name and id.
                    HashMap<String, String> sendMsg = new HashMap<String, String>();
                    sendMsg.put("SCHOOL_NAME", AppContext.companyname + "_" + AppContext.company_id);
                    MobclickAgent.onEvent(activity, "T_Android_DayComments", sendMsg);
                } else {
                    ToastUtils.showCrouton(activity, R.id.day_comment_fl_prompt, result);
                }

            } else {
                ToastUtils.showCrouton(activity, R.id.day_comment_fl_prompt, getString(R.string.t_general_msg_22));
            }

        }
    }

    /**
     * Returns the sent comment for the child whose id is in params[0]. For a new comment, it first
     * looks in DayCommentDAO for today. Otherwise, or when nothing is found there, it asks the
     * server, and for new comments it caches the first entry of "data" locally.
     */
    private class GetCommentsDayInfos extends BaseTask<String, Void, DayComment> {

        @Override
        protected DayComment doInBackground(String... params) {
            DayComment dayComment = null;
            if (time == 0) {

                dayComment = DayCommentDAO.getInstance().query(params[0], DateTimeUtil.getDayTime(System.currentTimeMillis()), 1);
            }
            if (dayComment == null) {
                if (!activity.isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            showLoadDialog();
                        }
                    });
                }
                Map<String, String> netParams = new HashMap<String, String>();
                netParams.put("token", AppContext.token);
                netParams.put("babyid", params[0]);
                netParams.put("userid", AppContext.teacherid);
                String[] results = NetUtils.postRequest(activity, null, null, URLs.lookBabyDayinfoUrl, null, netParams, null, true);
                if ("IM_000".equals(results[0])) {
                    try {
                        dayComment = JSON.parseObject(JSON.parseObject(results[1]).getJSONArray("data").getString(0), DayComment.class);
                        if (dayComment != null && time == 0) {

                            DayCommentDAO.getInstance().update(new DayCommentLocal(dayComment, true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server's no-data reply is silent; other failures are shown.
                    if (!results[1].contains("没有数据")) {
                        ToastUtils.showCroutonOnUI(activity, R.id.day_comment_fl_prompt, results[1]);
                    }
                }
            }
            return dayComment;
        }

        @Override
        protected void onPostExecute(DayComment result) {
            super.onPostExecute(result);
            // A found comment locks the text box, hides send and save, and narrows the galleries.
            // With none found, the view stays as it was apart from closing the load dialog.
            if (result != null) {
                et_content.setEnabled(false);
                et_content.setHint(null);
                et_content.setText(result.getTea_info());
                btn_send.setVisibility(View.INVISIBLE);
                btn_save.setVisibility(View.INVISIBLE);

                refreshDayCommentHasCommit(result);
            }
            closeLoadDialog();
        }
    }

    /**
     * Items of one option gallery; index is the entry in checkedTitles that marks the chosen item.
     */
    public class DayCommentAdapter extends BaseAdapter {
        private int[] images;
        private String[] titles;
        private int index;
        private Drawable drawable;

        public DayCommentAdapter(int[] images, String[] titles, int index) {
            super();
            this.images = images;
            this.titles = titles;
            this.index = index;
        }

        public void refreshUI(int[] images, String[] titles, int index) {
            this.images = images;
            this.titles = titles;
            this.index = index;
            notifyDataSetChanged();
        }

        /**
         * Used for the single-item view of a sent comment; it keeps index unchanged.
         */
        public void refreshUI(int[] images, String[] titles) {
            this.images = images;
            this.titles = titles;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images != null ? images.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View reuseableView, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if (reuseableView == null) {
                viewHolder = new ViewHolder();
                reuseableView = View.inflate(viewGroup.getContext(), R.layout.activity_day_comment_item, null);
                viewHolder.head = (ImageView) reuseableView.findViewById(R.id.day_comment_item_iv);
                viewHolder.name = (TextView) reuseableView.findViewById(R.id.day_comment_item_tv);
                reuseableView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) reuseableView.getTag(R.id.tag_first);
            }
            viewHolder.name.setText(titles[i]);
            drawable = getResources().getDrawable(images[i]);

            // A single item, or the chosen item, is drawn in colour with its label. The others
            // hide the label and are drawn in greyscale through a zero-saturation filter. mutate
            // makes the filter change only this drawable, not others loaded from the same
            // resource.
            if (getCount() == 1) {
                viewHolder.name.setVisibility(View.VISIBLE);
            } else if (checkedTitles.get(index) == i) {
                viewHolder.name.setVisibility(View.VISIBLE);
            } else {
                viewHolder.name.setVisibility(View.INVISIBLE);
                drawable.mutate();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                drawable.setColorFilter(cf);
            }
            viewHolder.head.setImageDrawable(drawable);

            return reuseableView;
        }
    }

    /**
     * Shared by both adapters: child rows use iv_bkg, state, head and name, while gallery items
     * use head and name.
     */
    class ViewHolder {
        public ImageView head;
        public TextView name;
        public ImageView state;
        public ImageView view_baby_sign_in_baby_item_name_checkview;
        public ImageView iv_bkg;
    }

    /**
     * Runs on the main thread after a successful send. It marks the draft as sent, turns off the
     * save prompt, writes the draft to DayCommentDAO and finishes, so finish returns the sent
     * draft to the caller.
     */
    Handler hadnler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10001:
            	ToastUtils.showShortToast(activity, R.string.t_general_ui_108);
				closeLoadDialog();
				if (dayCommentLocal!=null) {
					updateData=false;
					dayCommentLocal.setSend(true);
					DayCommentDAO.getInstance().update(dayCommentLocal);
				}
    			finish();
			
			
				break;

			default:
				break;
			}
        };
    };
    
}
