/*
 * Shows one homework assignment, passed in as a FamilyWork, in a list header, with a paged list of
 * Homework entries for it below. fillData reads the intent extra, turns the comma-separated thumb
 * into an image list, builds the header, registers on the EventBus, creates the media helpers and
 * adapter, and queries the first page. Row actions (praise, 1–5 flower scores, remarks, comments,
 * long-press comment deletion) go to HomeworkModel, and results come back as HomeworkEvent objects
 * that mHomeworkEventHandler applies to the shared list and to views. The fields clickHomework and
 * clickView remember the row the last input or score targeted, so result handling depends on the
 * most recent click.
 */
package cc.ixvaVia.childTeacher.business.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.kind.child.anim.control.Effectstype;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.FamilyWork;
import cc.ixvaVia.childTeacher.business.sendview.SendView;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.help.AudioHelper;
import cc.ixvaVia.childTeacher.help.AudioViewHolder;
import cc.ixvaVia.childTeacher.help.DeviceHelper;
import cc.ixvaVia.childTeacher.help.VideoHelper;
import cc.ixvaVia.childTeacher.ui.BaseActivity;
import cc.ixvaVia.childTeacher.ui.ViewPhotosActivity;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.niftydialog.NiftyDialogBuilder;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.event.IEventHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作业详情
 */
public class HomeworkDetailActivity extends BaseActivity
        implements SendView.Callback, View.OnLongClickListener {

    /**
     * Holds the assignment header added in initDetail and the Homework rows supplied by the
     * adapter.
     */
    private ListView mListView;
    /**
     * Assigned only in fillData from the intent extra; when the extra is missing or of another
     * type the activity finishes instead, so later code can use it without a null check.
     */
    private FamilyWork data;
    /**
     * Inflates the assignment header and adds it to mListView. fillData calls this before
     * setAdapter, which matters because older Android versions reject addHeaderView once an
     * adapter is set.
     */
    private void initDetail() {
        View headerView = View.inflate(this, R.layout.activity_homework_detail_header2, null);
        mListView.addHeaderView(headerView);
        // Cached so the scroll listener can turn a ListView position into an index in list, since
        // header rows come first in ListView positions.
        headerViewsCount = mListView.getHeaderViewsCount();
        TextView tv_title = (TextView) headerView.findViewById(R.id.homework_detail_tv_title);
        TextView tv_date = (TextView) headerView.findViewById(R.id.homework_detail_tv_date);
        TextView tv_from = (TextView) headerView.findViewById(R.id.homework_detail_tv_from);
        TextView tv_content = (TextView) headerView.findViewById(R.id.homework_detail_tv_content);
        tv_title.setText(data.getTitle());

        // inputtime is a string of epoch seconds; multiplying by 1000 gives milliseconds for Date,
        // so "120" becomes 120000 ms. A non-numeric string throws NumberFormatException here.
        if (data.getInputtime() != null) {
            tv_date.setText(DateTimeUtil.friendly_time(new Date(
                    Long.parseLong(data.getInputtime()) * 1000)));
        } else {
            // With no time, the date text is cleared rather than left as the layout default.
            tv_date.setText(null);
        }

        ImageView iv_teaAvatar = (ImageView) headerView
                .findViewById(R.id.homework_detail_item_iv_teaAvatar);
        loadTeacherAvatar(iv_teaAvatar);
        tv_from.setText(data.getUsername());
        tv_content.setText(data.getContent());

        initGridView(headerView);

    }

    private void loadTeacherAvatar(ImageView iv_teaAvatar) {
        if (!StringUtils.isEmpty(data.getTeathumb())) {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            StringUtils.makeToUpyunKey_thumb2(data.getTeathumb(), "!t150"),
                            iv_teaAvatar, mAvatarOptionsForTeacher);
        } else {
            ImageLoader.getInstance().displayImage(
                    new StringBuilder().append("drawable://")
                        .append(R.drawable.avatar_default_female).toString(),
                    iv_teaAvatar,
                    mAvatarOptionsForTeacher);
        }
    }

    /**
     * Sizes the header's GridLayout from the image count before displayGridView fills the cells.
     * gridWidth is screen width minus 20dp and imgSize is a third of it. If gridWidth is 1020,
     * imgSize is 340: one image gives 1020×630, two give 1020×510, three give 1020×340, seven to
     * nine give 1020×1020, and four to six give 1020×680.
     */
    private void initGridView(View headerView) {
        // With a null or empty image list the grid keeps its layout-defined size and its cells are
        // not touched.
        if (data.getImages() != null && data.getImages().size() != 0) {
            DisplayMetrics dm = DeviceHelper.getScreenResolution(this);
            int gridWidth = dm.widthPixels - DeviceHelper.dip2px(getApplicationContext(), 20);

            GridLayout gl = (GridLayout) headerView.findViewById(R.id.babynews_item_gl);
            int imgSize = gridWidth / 3;
            ViewGroup.LayoutParams layoutParams = gl.getLayoutParams();
            int dataSize = data.getImages().size();

            switch (dataSize) {
                case 1:
                    layoutParams.width = gridWidth;
                    layoutParams.height = (int) (gridWidth * 0.618f);
                    gl.setRowCount(1);
                    gl.setColumnCount(1);

                    break;
                case 2:
                    layoutParams.width = imgSize * 3;
                    layoutParams.height = imgSize * 3 / 2;
                    gl.setRowCount(1);
                    gl.setColumnCount(2);
                    break;
                case 3:
                    layoutParams.width = imgSize * 3;
                    layoutParams.height = imgSize;
                    gl.setRowCount(1);
                    gl.setColumnCount(3);
                    break;
                case 7:
                case 8:
                case 9:
                    layoutParams.width = imgSize * 3;
                    layoutParams.height = imgSize * 3;
                    gl.setRowCount(3);
                    gl.setColumnCount(3);
                    break;
                // Covers four to six images and also any count above nine. Above nine, the 2×3
                // grid is used, and only the first nine images can show because displayGridView
                // handles nine views.
                default:
                    layoutParams.width = imgSize * 3;
                    layoutParams.height = imgSize * 2;
                    gl.setRowCount(2);
                    gl.setColumnCount(3);
                    break;
            }
            displayGridView(headerView, dataSize, imgSize, gridWidth);
        }
    }

    /**
     * Walks the nine fixed ImageViews in the header. For each index below dataSize it sizes the
     * wrapping parent cell and the image, shows the cell and loads the thumbnail; cells past the
     * count are hidden. Clicks land on the parent wrapper, and onClick turns its id into an image
     * index.
     */
    private void displayGridView(View headerView, int dataSize, int imgSize, int gridWidth) {
        int dp_6 = DeviceHelper.dip2px(this, 6);
        int[] imgResid = new int[] {
                R.id.babynews_item_iv_img1, R.id.babynews_item_iv_img2, R.id.babynews_item_iv_img3,
                R.id.babynews_item_iv_img4, R.id.babynews_item_iv_img5, R.id.babynews_item_iv_img6,
                R.id.babynews_item_iv_img7, R.id.babynews_item_iv_img8, R.id.babynews_item_iv_img9 };
        int imgCount = imgResid.length;
        for (int i = 0; i < imgCount; i++) {
            ImageView iv_img = (ImageView) headerView.findViewById(imgResid[i]);
            View parentView = (View) iv_img.getParent();
            // The listener is set on every wrapper, hidden ones included, but a GONE view cannot
            // be tapped.
            parentView.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
            ViewGroup.LayoutParams imgParentLayoutParams = parentView.getLayoutParams();
            if (i < dataSize) {
                // Cell sizes mirror the grid sizes chosen in initGridView. With two images each
                // cell is 1.5 × imgSize, so two cells fill the three-imgSize width; for example,
                // 340 gives 510-pixel cells.
                switch (dataSize) {
                    case 1:
                        imgParentLayoutParams.width = gridWidth;
                        imgParentLayoutParams.height = (int) (gridWidth * 0.618f);
                        layoutParams.width = gridWidth;
                        layoutParams.height = (int) (gridWidth * 0.618f);
                        break;
                    case 2:
                        imgParentLayoutParams.width = imgSize * 3 / 2;
                        imgParentLayoutParams.height = imgSize * 3 / 2;
                        // The image is 6dp smaller than its cell so neighbouring thumbnails keep a
                        // gap; the single-image case has no inset.
                        layoutParams.width = imgSize * 3 / 2 - dp_6;
                        layoutParams.height = imgSize * 3 / 2 - dp_6;
                        break;
                    default:
                        imgParentLayoutParams.width = imgSize;
                        imgParentLayoutParams.height = imgSize;
                        layoutParams.width = imgSize - dp_6;
                        layoutParams.height = imgSize - dp_6;
                        break;
                }
                parentView.setVisibility(View.VISIBLE);
                // Thumbnails use the "!300" suffix key and the app-wide thumbnail options rather
                // than the avatar options.
                ImageLoader
                        .getInstance()
                        .displayImage(
                                StringUtils.makeToUpyunKey_thumb2(data.getImages().get(i), "!300"),
                                iv_img, AppContext.options_thumbnails);
            } else {
                // GONE rather than INVISIBLE so unused cells take no space in the grid.
                parentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set when a query finishes with isNull; once true, scrolling to the end no longer requests
     * pages.
     */
    private boolean noMoreData;
    /**
     * Created in fillData; the null checks elsewhere cover clicks or events that arrive before it
     * exists.
     */
    private HomeworkAdapter adapter;
    private int headerViewsCount;
    /**
     * Set just before a page query and cleared when any non-finished query event arrives, so
     * repeated idle scrolls cannot start parallel page requests.
     */
    private boolean isLoading;
    /**
     * The same list object is given to the adapter, so appending here and calling
     * notifyDataSetChanged is how pages appear.
     */
    private List<Homework> list = new ArrayList<Homework>();
    /**
     * Makes sure the bus registration happens only once, and that onDestroy unregisters only what
     * was registered.
     */
    private boolean isRegistered;
    private HomeworkModel homeworkModel;
    /**
     * Last score flower or remark button clicked. handleSendScore uses it to update that row in
     * place instead of redrawing the whole list.
     */
    private View clickView;

    /**
     * Sets the layout and finds the title bar, list and SendView. setListener and fillData
     * dereference mListView and sendView, so this must run before them.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_homework_detail);
        Button v = (Button) findViewById(R.id.view_title_bar_left_button);
        v.setVisibility(View.VISIBLE);
        // The left title button is handled in onClick, which finishes the activity.
        v.setOnClickListener(this);
        // INVISIBLE keeps the right button's space so the title stays where the layout places it.
        findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_homework_ui_0);

        mListView = (ListView) findViewById(R.id.homework_detail_lv);
        sendView = (SendView) findViewById(R.id.homework_detail_sendview);
    }

    /**
     * Wires the SendView callback and the list scroll listener. The listener is wrapped in
     * PauseOnScrollListener, so image loading pauses while scrolling or flinging according to the
     * AppContext flags, and scroll state changes are still passed on for paging.
     */
    @Override
    protected void setListener() {
        sendView.setCallback(this);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                AppContext.pauseOnScroll,
                AppContext.pauseOnFling, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("aaaaaaaaaaaaaaaaaaa", scrollState + "");
                // Paging is checked only when scrolling stops. With one header and ten rows, last
                // visible position 10 minus 1 equals index 9, so the next page is requested. With
                // an empty list, the sum also matches when only the header shows, and the checks
                // below decide whether a request goes out.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() - headerViewsCount == list.size() - 1) {
                        if (adapter != null && !noMoreData && !isLoading) {
                            Homework homework = adapter.getLastData();
                            // The last loaded entry's inputtime is the page cursor, so it must be
                            // positive; data and homeworkModel exist only after fillData.
                            if (homework != null && homework.inputtime > 0 && data != null
                                    && homeworkModel != null) {
                                isLoading = true;
                                showLoadDialog();
                                // Passes the assignment id and the cursor; fillData's first query
                                // passes null instead of a cursor.
                                homeworkModel.query(data.getId(),
                                        Long.toString(homework.inputtime));
                            }
                        }

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        }));
    }

    /**
     * Only a view whose id is R.id.tag_five starts comment deletion. Returning false leaves the
     * long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tag_five:
                deleteComment(v);
                break;
        }
        return false;
    }

    /**
     * Built once and reconfigured on each use, so listeners set by an earlier call are replaced.
     */
    private NiftyDialogBuilder deleteCommentDialog;

    /**
     * Reads the adapter position from tag_first and the comment index from tag_second, then looks
     * up the comment. Only a comment of type "teacher" whose from_id equals the signed-in
     * AppContext.userid gets a confirmation dialog; every other comment is ignored without a
     * message.
     */
    private void deleteComment(View v) {
        Object tag1 = v.getTag(R.id.tag_first);
        Object tag2 = v.getTag(R.id.tag_second);
        if (tag1 != null && tag1 instanceof Integer && tag2 != null && tag2 instanceof Integer
                && adapter != null) {
            int position = (Integer) tag1;
            final int index = (Integer) tag2;
            final Homework homework = adapter.getDataAtPosition(position);
            if (homework != null && homework.comments != null) {
                List<HomeworkComment> comments = homework.comments;
                // Guards against a tag index that no longer fits the comment list, for example
                // after a comment was removed and the view was not yet rebound.
                if (index >= 0 && index < comments.size()) {
                    final HomeworkComment comment = comments.get(index);
                    if (AppContext.userid != null && "teacher".equals(comment.type)
                            && AppContext.userid.equals(comment.from_id)) {
                        if (deleteCommentDialog == null) {
                            deleteCommentDialog = new NiftyDialogBuilder(this, R.style.dialog_untran);
                        }
                        deleteCommentDialog
                                .withTitle(R.string.t_general_ui_1)
                                .withMessage(R.string.t_general_msg_1)
                                .isCancelableOnTouchOutside(false)
                                .withDuration(300)
                                .withEffect(Effectstype.SlideBottom)
                                .withButton1Text(R.string.t_general_ui_16)
                                .withButton2Text(R.string.t_general_ui_2)
                                .setCustomView(R.layout.custom_view, this)
                                .setButton1Click(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // dismiss and show are skipped while finishing and wrapped
                                        // in try, because window operations can throw once the
                                        // activity is going away.
                                        if (!isFinishing()) {
                                            try {
                                                deleteCommentDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (homeworkModel != null) {
                                            showLoadDialog();
                                            // The result comes back as a HomeworkEvent with
                                            // isDeleteComment, and handleDeleteComment then
                                            // removes the comment locally.
                                            homeworkModel.deleteComment(homework, comment);
                                        }
                                    }
                                })
                                .setButton2Click(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (!isFinishing()) {
                                            try {
                                                deleteCommentDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                        if (!isFinishing()) {
                            try {
                                deleteCommentDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles taps inside a row's media grid. The grid's own tag holds the adapter position of its
     * Homework, and position indexes that entry's homework media list. Image media open the photo
     * viewer; video and voice media play in the tapped cell.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = parent.getTag();
            if (adapter != null && tag != null && tag instanceof Integer) {

                int parentIndex = (Integer) tag;
                Homework homeworkNew = adapter.getDataAtPosition(parentIndex);
                if (homeworkNew != null && homeworkNew.homework != null
                        && position < homeworkNew.homework.size()) {
                    HomeworkMedia homeworkMedia = homeworkNew.homework.get(position);
                    if (!TextUtils.isEmpty(homeworkMedia.img)) {
                        ArrayList<String> urls = new ArrayList<String>();
                        int index = 0;
                        int increase = 0;
                        // URLs are collected only from media with an image, and index counts among
                        // those, so other media do not shift it. With media [voice, imgA, imgB],
                        // tapping imgB (position 2) gives urls [A, B] and index 1. If the same URL
                        // appears twice, the last match wins.
                        for (int i = 0; i < homeworkNew.homework.size(); i++) {
                            HomeworkMedia media = homeworkNew.homework.get(i);
                            if (media != null && !TextUtils.isEmpty(media.img)) {
                                urls.add(media.img);
                                if (homeworkMedia.img.equals(media.img)) {
                                    index = increase;
                                }
                                increase++;
                            }
                        }
                        openBigImage(urls, index);
                    } else {
                        // Video needs both move and move_img; voice needs music and a positive
                        // timecount. A medium matching neither does nothing.
                        if (!TextUtils.isEmpty(homeworkMedia.move)
                                && !TextUtils.isEmpty(homeworkMedia.move_img)) {
                            playVideo(view, homeworkMedia);
                        } else if (!TextUtils.isEmpty(homeworkMedia.music)
                                && homeworkMedia.timecount > 0) {
                            playVoice(view, homeworkMedia);
                        }
                    }
                }

            }

        }
    };

    /**
     * Opens the photo viewer read-only. The selection extra is added only when index is within the
     * list, so an out-of-range header index leaves the viewer's default selection.
     */
    private void openBigImage(ArrayList<String> urls, int index) {
        Intent intent = new Intent(this, ViewPhotosActivity.class);
        intent.putStringArrayListExtra("photos", urls);
        intent.putExtra("allowEdit", false);
        if (index < urls.size()) {
            intent.putExtra("selection", index);
        }
        startActivity(intent);
    }

    /**
     * The tapped cell's tag must be an AudioViewHolder; AudioHelper then decides playback for that
     * holder.
     */
    private void playVoice(View v, HomeworkMedia media) {
        if (mAudioHelper != null) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof AudioViewHolder) {
                mAudioHelper.onClick(media.music, media.timecount, (AudioViewHolder) tag);
            }
        }
    }

    /**
     * Video download progress is shown in the same AudioViewHolder's progress bar and status text.
     * mVideoHelper is created in fillData before the adapter, so rows that can be tapped imply it
     * exists.
     */
    private void playVideo(View v, HomeworkMedia media) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof AudioViewHolder) {
            AudioViewHolder viewHolder = (AudioViewHolder) tag;
            mVideoHelper.onClick(media.move, viewHolder.pb_downloadprogress, viewHolder.tv_downloadstatus);
        }
    }

    /**
     * RGB_565 halves bitmap memory compared with ARGB_8888, at the cost of alpha. The default
     * female avatar stands in while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions mAvatarOptionsForTeacher = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.avatar_default_female)
            .showImageOnLoading(R.drawable.avatar_default_female)
            .showImageOnFail(R.drawable.avatar_default_female).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * Created in fillData and shared with the adapter; its service is bound there and unbound in
     * onDestroy.
     */
    private VideoHelper mVideoHelper;
    /**
     * Created in fillData and shared with the adapter; its player is released in onStop.
     */
    private AudioHelper mAudioHelper;

    /**
     * Shared click dispatcher for header image cells, row controls (the adapter receives this
     * activity as its listener) and the title back button. super.onClick runs first so the base
     * class can handle its own ids.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Wrapper ids img1 to img9 map to indexes 0 to 8 in the header's image list.
            case R.id.babynews_item_view_img1:
                openBigImage(data.getImages(), 0);
                break;
            case R.id.babynews_item_view_img2:
                openBigImage(data.getImages(), 1);
                break;
            case R.id.babynews_item_view_img3:
                openBigImage(data.getImages(), 2);
                break;
            case R.id.babynews_item_view_img4:
                openBigImage(data.getImages(), 3);
                break;
            case R.id.babynews_item_view_img5:
                openBigImage(data.getImages(), 4);
                break;
            case R.id.babynews_item_view_img6:
                openBigImage(data.getImages(), 5);
                break;
            case R.id.babynews_item_view_img7:
                openBigImage(data.getImages(), 6);
                break;
            case R.id.babynews_item_view_img8:
                openBigImage(data.getImages(), 7);
                break;
            case R.id.babynews_item_view_img9:
                openBigImage(data.getImages(), 8);
                break;
            // Flower ids 1 to 5 pass the score they stand for.
            case R.id.homework_detail_item_iv_score1:
                handScoreClick(1, v);
                break;
            case R.id.homework_detail_item_iv_score2:
                handScoreClick(2, v);
                break;
            case R.id.homework_detail_item_iv_score3:
                handScoreClick(3, v);
                break;
            case R.id.homework_detail_item_iv_score4:
                handScoreClick(4, v);
                break;
            case R.id.homework_detail_item_iv_score5:
                handScoreClick(5, v);
                break;
            case R.id.homework_detail_item_view_praise:
                addPraise(v);
                break;
            case R.id.homework_detail_item_tv_sendRemark:
                handleSendRemark(v);
                break;
            case R.id.homework_detail_item_tv_comment:
                sendComment(v);
                break;
            case R.id.view_title_bar_left_button:
                finish();
                break;

        }
    }

    /**
     * Praises an entry once. If flower is 1, only a toast appears. Otherwise the change is made
     * right away: the icon pulses, after 300 ms it switches to the praised drawable and shows the
     * count, and the request goes to the model. Local flower and flowersum change whatever the
     * request's outcome.
     */
    private void addPraise(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer && adapter != null) {
            int position = (Integer) tag;
            final Homework homework = adapter.getDataAtPosition(position);
            if (homework != null) {
                if (homework.flower == 1) {
                    // 已经点过赞
                    ToastUtils.showShortToast(this, R.string.t_homework_msg_3);
                } else {
                    final ImageView iv_praise = (ImageView) v
                            .findViewById(R.id.homework_detail_item_iv_praise);
                    final TextView tv_praise = (TextView) v
                            .findViewById(R.id.homework_detail_item_tv_praise);
                    // If the tapped view lacks either praise child, nothing happens, including the
                    // request.
                    if (iv_praise != null && tv_praise != null) {
                        ObjectAnimator nameAnim = Utils.getPulseAnimator(iv_praise, 0.85f, 1.1f);
                        nameAnim.setStartDelay(100);
                        nameAnim.start();
                        tv_praise.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                iv_praise.setImageResource(R.drawable.bkg_zan2);
                                // Runs after flowersum++ below has executed, so the text shows the
                                // new count: 4 becomes 5.
                                tv_praise.setText(Integer.toString(homework.flowersum));
                            }
                        }, 300);

                        if (homeworkModel != null) {
                            homeworkModel.addPraise(homework.homeid);
                        }
                        homework.flowersum++;
                        homework.flower = 1;
                    }
                }
            }
        }
    }

    /**
     * Row that the next SendView submission applies to; set by sendComment and handleSendRemark
     * and read in sendData.
     */
    private Homework clickHomework;
    private SendView sendView;

    /**
     * Opens the input box for a comment. The clicked view id becomes the SendView type, which
     * sendData uses to tell a comment from a remark. A null homework is stored as is, and sendData
     * then does nothing.
     */
    private void sendComment(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer && adapter != null) {
            int position = (Integer) tag;
            Homework homework = adapter.getDataAtPosition(position);
            clickHomework = homework;
            sendView.setHint(getString(R.string.t_general_ui_6));
            sendView.show(v.getId());
        }
    }

    /**
     * SendView callback with the typed text. A remark is sent through sendScore with score -1 and
     * the text, so its result arrives as a score event and is applied by handleSendScore.
     */
    @Override
    public void sendData(String content) {
        if (clickHomework != null && homeworkModel != null) {
            switch (sendView.getType()) {
                case R.id.homework_detail_item_tv_sendRemark:
                    showLoadDialog();
                    homeworkModel.sendScore(clickHomework, -1, content);
                    break;
                case R.id.homework_detail_item_tv_comment:
                    showLoadDialog();
                    homeworkModel.sendComment(clickHomework, content);
                    break;
            }
        }
    }

    /**
     * Opens the input box for a remark only when the entry has none yet, and only after it has a
     * score; a zero score shows a toast. clickView is stored before these checks so
     * handleSendScore can later find the remark views of this row.
     */
    private void handleSendRemark(View v) {
        clickView = v;
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer && adapter != null) {
            int position = (Integer) tag;
            Homework homework = adapter.getDataAtPosition(position);
            if (homework != null && StringUtils.isEmpty(homework.remark)) {
                if (homework.score == 0) {
                    // 评分前 无法点评
                    ToastUtils.showShortToast(this, R.string.t_homework_msg_8);
                } else {
                    clickHomework = homework;
                    sendView.setHint(getString(R.string.t_homework_ui_15));
                    sendView.show(v.getId());
                }
            }
        }
    }

    private NiftyDialogBuilder dialog;

    /**
     * Previews and confirms a 1–5 flower score for an unscored entry (score ≤ 0). The flower
     * images are children 1 to 5 of the clicked view's parent; child 0 is left alone. For index 3,
     * children 1–3 turn red and 4–5 gray before the confirmation dialog opens.
     */
    private void handScoreClick(int index, View v) {
        clickView = v;
        Object tag = v.getTag();
        ViewGroup parentView = (ViewGroup) v.getParent();
        if (parentView != null && tag != null && tag instanceof Integer
                && adapter != null) {
            int position = (Integer) tag;
            Homework homework = adapter.getDataAtPosition(position);
            if (homework != null && homework.score <= 0) {
                for (int i = 1; i < 6; i++) {
                    ImageView childView = (ImageView) parentView.getChildAt(i);
                    if (childView != null) {
                        if (i <= index) {
                            childView
                                    .setImageResource(R.drawable.bkg_flower_red);
                        } else {
                            childView
                                    .setImageResource(R.drawable.bkg_flower_gray);
                        }
                    }

                }

                showSendScoreDialog(homework, index, parentView);
            }
        }
    }

    /**
     * Reuses one dialog. Its message is formatted from the entry title and the score. Confirm
     * sends the score with no remark; cancel turns all five flowers gray again, because nothing
     * was sent.
     */
    private void showSendScoreDialog(final Homework homework, final int score, final ViewGroup parentView) {
        if (dialog == null) {
            dialog = new NiftyDialogBuilder(this, R.style.dialog_untran);
        }
        String message = String.format(getString(R.string.t_homework_ui_16),
                homework.title, score);
        dialog
                .withTitle(R.string.t_general_ui_1)
                .withMessage(message)
                .isCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(Effectstype.SlideBottom)
                .withButton1Text(R.string.t_general_ui_5)
                .withButton2Text(R.string.t_general_ui_2)
                .setCustomView(R.layout.custom_view, this)
                .setButton1Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (homeworkModel != null) {
                            showLoadDialog();
                            homeworkModel.sendScore(homework, score, null);
                        }
                    }
                })
                .setButton2Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 1; i < 6; i++) {
                            ImageView childView = (ImageView) parentView
                                    .getChildAt(i);
                            if (childView != null) {
                                childView
                                        .setImageResource(R.drawable.bkg_flower_gray);
                            }

                        }

                    }
                });
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the audio player when the screen stops so playback does not continue in the
     * background.
     */
    @Override
    protected void onStop() {
        if (mAudioHelper != null) {
            mAudioHelper.releaseMediaPlayer();
        }
        super.onStop();
    }

    /**
     * Sets up the screen from the FamilyWork extra; any other extra finishes the activity. The
     * thumb string is split on commas into the image list: "a,b" gives [a, b], and split drops
     * trailing empty pieces, so "a," gives [a]. A non-empty string without commas gives one
     * element. Then it builds the header, creates the helpers and adapter, and requests the first
     * page.
     */
    @Override
    protected void fillData() {
        super.fillData();
        Serializable serializable = getIntent().getSerializableExtra(Constants.INTENTKEY_DATA);
        if (serializable != null && serializable instanceof FamilyWork) {
            data = (FamilyWork) serializable;
            if (!StringUtils.isEmpty(data.getThumb())) {
                data.setImages(new ArrayList<String>());
                String[] tmpArray = data.getThumb().split(",");
                if (tmpArray == null || tmpArray.length < 1) {
                    data.getImages().add(data.getThumb());
                } else {
                    for (int i = 0; i < tmpArray.length; i++) {
                        data.getImages().add(tmpArray[i]);
                    }
                }
            }
            initDetail();
            // Guarded so that running this again does not register the same subscriber twice.
            if (!isRegistered) {
                isRegistered = true;
                EventBus.getDefault().register(this);
            }

            if (homeworkModel == null) {
                homeworkModel = new HomeworkModel();
            }
            mAudioHelper = new AudioHelper(getApplicationContext(),
                    R.drawable.s1_voice3, R.anim.play_voice_2, true);
            mVideoHelper = new VideoHelper(this, R.color.progress_start, R.color.progress_bkg);
            // Paired with unbindService in onDestroy.
            mVideoHelper.bindService();
            DisplayMetrics dm = DeviceHelper.getScreenResolution(this);
            // Row media width is screen width minus 40dp and is passed to the adapter for laying
            // out media.
            int imageWidth = dm.widthPixels
                    - DeviceHelper.dip2px(getApplicationContext(), 40);
            adapter = new HomeworkAdapter(this, list, imageWidth,
                    mVideoHelper, mAudioHelper, itemClickListener, this, this);
            mListView.setAdapter(adapter);
            // The first page uses a null cursor; later pages pass the last entry's inputtime.
            showLoadDialog();
            homeworkModel.query(data.getId(), null);
        } else {
            finish();
        }
    }

    /**
     * Undoes fillData's setup: unregisters from the bus, lets the model and adapter clean up,
     * unbinds the video service and empties the shared list. Each step is null-guarded because
     * fillData may have finished the activity before creating them.
     */
    @Override
    protected void onDestroy() {
        if (isRegistered) {
            EventBus.getDefault().unregister(this);
        }

        if (homeworkModel != null) {
            homeworkModel.onDestroy();
        }

        if (mVideoHelper != null) {
            mVideoHelper.unbindService();
        }

        if (adapter != null) {
            adapter.onDestroy();
        }

        if (list != null) {
            list.clear();
        }
        super.onDestroy();
    }

    /**
     * Receives HomeworkEvent posts while registered and passes them to mHomeworkEventHandler,
     * which touches views and so depends on delivery on the UI thread.
     */
    public void onEventMainThread(HomeworkEvent event) {
        mHomeworkEventHandler.dispatchEvent(event);
    }

    /**
     * dispatchEvent sorts each event by its flags. Finished events close the loading state, and by
     * type the rest go to handleSuccessed or handleFailed. handleSuccessed routes by flag, with
     * delete checked before query, score and add-comment.
     */
    private IEventHandler<HomeworkEvent> mHomeworkEventHandler = new IEventHandler<HomeworkEvent>() {

        @Override
        public void handleSuccessed(HomeworkEvent event) {
            if (event.isDeleteComment) {
                handleDeleteComment(event);
            } else if (event.isQuery) {
                handleQueryHomework(event);
            } else if (event.isScore) {
                handleSendScore(event);
            } else if (event.isAddComment) {
                handleAddComment(event);
            }
        }

        // Removes the comment using the list's equality check and refreshes only if something was
        // actually removed.
        private void handleDeleteComment(HomeworkEvent event) {
            if (event.homework.comments != null) {
                boolean result = event.homework.comments.remove(event.comment);
                if (result && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Creates the comment list on the first comment so the adapter sees it.
        private void handleAddComment(HomeworkEvent event) {
            if (event.homework.comments == null) {
                event.homework.comments = new ArrayList<>();
            }
            event.homework.comments.add(event.comment);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Applies a score or remark result. When clickView's row still holds the same Homework
        // object as the event, only that row's views change. Otherwise it falls back to redrawing
        // the whole list.
        private void handleSendScore(HomeworkEvent event) {
            boolean invalidateSuccess = false;
            if (clickView != null) {
                switch (clickView.getId()) {
                    case R.id.homework_detail_item_iv_score1:
                    case R.id.homework_detail_item_iv_score2:
                    case R.id.homework_detail_item_iv_score3:
                    case R.id.homework_detail_item_iv_score4:
                    case R.id.homework_detail_item_iv_score5:
                        Object tag = clickView.getTag();
                        ViewGroup parentView = (ViewGroup) clickView.getParent();
                        if (parentView != null && tag != null && tag instanceof Integer
                                && adapter != null) {
                            int position = (Integer) tag;
                            Homework homework = adapter.getDataAtPosition(position);
                            // Identity check: a recycled row view may now show another entry, and
                            // then it must not be edited.
                            if (homework != null && homework == event.homework) {
                                for (int i = 1; i < 6; i++) {
                                    ImageView childView = (ImageView) parentView.getChildAt(i);
                                    if (childView != null) {
                                        // A scored row shows only earned flowers: for score 3,
                                        // children 1–3 are red and visible, and 4–5 are GONE.
                                        if (i <= event.homework.score) {
                                            childView.setImageResource(R.drawable.bkg_flower_red);
                                            childView.setVisibility(View.VISIBLE);
                                        } else {
                                            childView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                invalidateSuccess = true;
                            }
                        }

                        break;
                    case R.id.homework_detail_item_tv_sendRemark:
                        tag = clickView.getTag();
                        if (tag != null && tag instanceof Integer
                                && adapter != null) {
                            int position = (Integer) tag;
                            Homework homework = adapter.getDataAtPosition(position);
                            if (homework != null && homework == event.homework) {
                                ViewGroup parentViewGroup = (ViewGroup) clickView.getParent();

                                if (parentViewGroup != null) {
                                    TextView tv_remark = (TextView) parentViewGroup.findViewById(R.id.homework_detail_item_tv_remark);
                                    if (tv_remark != null) {
                                        // Hides the remark button and shows the remark text,
                                        // because a remark can be added only once.
                                        clickView.setVisibility(View.GONE);
                                        tv_remark.setText(event.homework.remark);
                                        tv_remark.setVisibility(View.VISIBLE);
                                        invalidateSuccess = true;
                                    }
                                }
                            }
                        }
                        break;
                }
            }

            if (!invalidateSuccess && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Appends a page to the shared list; paging never replaces earlier entries.
        private void handleQueryHomework(HomeworkEvent event) {
            list.addAll(event.homeworks);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Runs for every finished event: closes the loading dialog, marks the end of paging when a
        // query returned isNull, and closes the input box after a score or comment.
        @Override
        public void handleFinished(HomeworkEvent event, boolean hasError) {
            closeLoadDialog();
            if (event.isQuery && event.isNull) {
                noMoreData = true;
            } else if (event.isScore || event.isAddComment) {
                sendView.close();
            }
        }

        // Supplies a default message only for a failed deletion; other events show whatever
        // errorMsg they carry.
        @Override
        public void handleFailed(HomeworkEvent event) {
            if (TextUtils.isEmpty(event.errorMsg)) {
                if (event.isDeleteComment) {
                    event.errorMsg = getString(R.string.c_msg_54);
                }
            }

            ToastUtils.showShortToast(HomeworkDetailActivity.this, event.errorMsg);

        }

        // isFinished is checked first, so a finished event never reaches the success handlers; it
        // triggers handleFailed only when it carries an error message. A query with no entries
        // counts as a failure, and isLoading is reset for every non-finished query event,
        // successful or not.
        @Override
        public void dispatchEvent(HomeworkEvent event) {
            if (event != null) {
                if (LogUtils.DEBUG) {
                    LogUtils.d(event.getClass().getName(), event.toString());
                }
                if (event.isFinished) {
                    if (!TextUtils.isEmpty(event.errorMsg)) {
                        handleFailed(event);
                        handleFinished(event, true);
                    } else {
                        handleFinished(event, false);
                    }
                } else if (event.isDeleteComment) {
                    if (event.isSuccessed && event.comment != null && event.homework != null) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                }else if (event.isAddComment) {
                    if (event.isSuccessed && event.comment != null && event.homework != null) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                }else if (event.isQuery) {
                    if (event.homeworks != null && event.homeworks.size() > 0) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                    isLoading = false;
                } else if (event.isScore) {
                    if (event.isSuccessed && event.homework != null) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                } else {
                    if (event.result != null) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                }
            }
        }
    };

    /**
     * While SendView is visible, Back goes to it first; if it consumes the key, the activity stays
     * open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sendView.getVisibility() == View.VISIBLE) {
                if (sendView.onBackPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
