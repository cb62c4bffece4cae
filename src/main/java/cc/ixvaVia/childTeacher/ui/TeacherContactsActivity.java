/*
 * Shows the signed-in teacher's contact list grouped under sticky headers, either for browsing or
 * for picking teachers to hand back to the caller. GetData fills the list, first from a per-user
 * cache and then from the server, and each result builds a fresh DataAdapter. In browse mode a
 * tapped row expands to show home, SMS and call buttons. In select mode rows, group headers and a
 * select-all box all edit one shared state: checkedList (the picked beans), groupSizeMap (rows per
 * group id) and groupChangeSizeMap (picked rows per group id). The bottom strip and the OK button
 * read that state, and the OK button returns it with result code 914.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.TeacherContacts;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.IntentUtils;
import cc.ixvaVia.childTeacher.common.TeacherContactsDAO;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.HorizontalListView;
import cc.ixvaVia.childTeacher.view.MyListDialog;
import cc.ixvaVia.childTeacher.view.StickyListHeadersAdapter;
import cc.ixvaVia.childTeacher.view.StickyListHeadersListView;
import cc.ixvaVia.childTeacher.view.XListView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师通讯录
 */
public class TeacherContactsActivity extends BaseActivity {
	protected static final String TAG = "<TeacherContactsActivity>";
	private Activity activity = this;
	private TextView tv_prompt;
	private View view_prompt;
	/**
	 * Format string filled with the number of picked teachers for the OK label.
	 */
	private String formatSure;
	private StickyListHeadersListView lv;
	private DataAdapter adapter;
	/**
	 * Full loaded list; searching hands the adapter a filtered copy and leaves this list as it is.
	 */
	private List<TeacherContacts> list;
	private EditText et_search;
	/** 单选框 */
	private View view_checked;
	/** 选择的bean */
	private ArrayList<TeacherContacts> checkedList = new ArrayList<TeacherContacts>();
	/** 显示的集合 */
	private HashSet<Integer> showSet = new HashSet<Integer>();
	/** 进入的模式0:平常，1:选择 */
	private int mode = MODE_STANDARD;
	/** 平常模式 */
	public static final int MODE_STANDARD = 0;
	/** 选择模式 */
	public static final int MODE_SELECT = 1;
	/** 正常模式 */
	public static final int TYPE_NORMAL = 2;
	/** 刷新模式 */
	public static final int TYPE_REFRESH = 3;
	/** 底部 */
	private HorizontalListView hlv;
	/**
	 * Shows the picked count; found only in select mode, so it is null in browse mode.
	 */
	private TextView tv_ok;
	/**
	 * Created lazily by setCheckedAdapter on its first call.
	 */
	private CheckedAdapter checkedAdapter;
	/** 弹出框 */
	private MyListDialog listDialog;
	/** 分组对应的数量 */
	private Map<Long, Integer> groupSizeMap = new HashMap<Long, Integer>();
	/** 分组对应的变化数量 */
	private Map<Long, Integer> groupChangeSizeMap = new HashMap<Long, Integer>();
	/** 是否加载pic */
	private boolean loadPic = true;
	/** 教师列表 */
	private ArrayList<TeacherContacts> teacherList = null;

	/**
	 * Reads the mode from the launching intent before the views are set up, because the rest of
	 * the setup branches on mode.
	 */
	@Override
	protected void initView() {
		formatSure = getString(R.string.t_general_ui_31);
		setContentView(R.layout.activity_teacher_contacts);
		// "select"=true switches to select mode, and an optional "teacherList" extra gives
		// teachers to show as already picked.
		if (getIntent() != null) {
			boolean select = getIntent().getBooleanExtra("select",
					false);
			if (select) {
				mode = MODE_SELECT;
				Serializable serializable = getIntent().getSerializableExtra(
						"teacherList");
				// The cast is unchecked: its elements are trusted to be TeacherContacts.
				if (serializable != null && serializable instanceof ArrayList) {
					teacherList = (ArrayList<TeacherContacts>) serializable;
				}
			}
		}

		findViewById(R.id.view_title_bar_right_button).setVisibility(
				View.INVISIBLE);
		TextView tv_title = ((TextView) findViewById(R.id.view_title_bar_title_textview));
		lv = (StickyListHeadersListView) findViewById(R.id.teacher_contacts_lv);
		et_search = (EditText) findViewById(R.id.teacher_contact_edit_search);
		view_prompt = findViewById(R.id.prompt_fl_root);
		tv_prompt = (TextView) findViewById(R.id.prompt_tv);
		// Enter filters rows by a substring match on the title. Only the key code is checked, so
		// this runs on both the press and the release of Enter.
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String data = et_search.getText().toString();
					// An empty query or unloaded data leaves the list alone; the TextWatcher
					// brings back the full list when the box is cleared.
					if (StringUtils.isEmpty(data) || list == null)
						return false;
					List<TeacherContacts> tempList = new ArrayList<TeacherContacts>();
					for (TeacherContacts bean : list) {
						// Matching is a case-sensitive contains on getTitle, and a null title
						// would throw here.
						if (bean.getTitle().contains(data)) {
							tempList.add(bean);
						}
					}
					// In select mode refreshUI(list) reruns init, so the picks are reset to those
					// from teacherList.
					if (adapter != null) {
						adapter.refreshUI(tempList);
					}
				}
				// 不消耗掉事件
				return false;
			}
		});
		if (mode == MODE_SELECT) {
			tv_title.setText(getString(R.string.t_contacts_ui_2));
			view_checked = findViewById(R.id.teacher_contact_view_checked);
			// Tag 0 means select-all is off and 1 means it is on; onClick reads this tag to decide
			// whether to add or remove.
			view_checked.setTag(0);
			view_checked.setVisibility(View.VISIBLE);
			view_checked.setOnClickListener(this);
			findViewById(R.id.teacher_contacts_ll_bottom).setVisibility(
					View.VISIBLE);
			hlv = (HorizontalListView) findViewById(R.id.teacher_contacts_hlv);
			tv_ok = (TextView) findViewById(R.id.teacher_contacts_tv_ok);
		} else {
			tv_title.setText(getString(R.string.t_main_ui_10));
		}
	}

	/**
	 * Uses et_search and lv, which initView assigns, so it has to run after initView.
	 */
	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.d(TAG, "=====>" + s.toString());
				// Restores the full list only when the text becomes empty; other edits wait for
				// Enter.
				if (StringUtils.isEmpty(s.toString()) && adapter != null) {
					adapter.refreshUI(list);
				}
			}
		});
		// Paging is off; pull-down reloads with TYPE_REFRESH, which skips the cache read and the
		// loading dialog.
		lv.setFooterEnable(false);
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new GetData(TYPE_REFRESH).start(new Void[0]);
			}

			@Override
			public void onLoadMore() {
			}
		});
		if (mode == MODE_SELECT) {
			final ImageView iv_ok = (ImageView) findViewById(R.id.teacher_contacts_iv_ok);
			iv_ok.setOnClickListener(this);
			// Only swaps the pressed and normal drawables; returning false lets the click still
			// reach onClick.
			iv_ok.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						iv_ok.setImageResource(R.drawable.bkg_blue_pressed);
						break;
					case MotionEvent.ACTION_UP:
						iv_ok.setImageResource(R.drawable.bkg_blue_normal);
						break;
					default:
						break;
					}
					return false;
				}
			});
			// Tapping a group header toggles the whole group, but only in select mode.
			lv.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
				@Override
				public void onHeaderClick(
						StickyListHeadersListView stickyListHeadersListView,
						View header, int itemPosition, long headerId,
						boolean currentlySticky) {
					LogUtils.d(TAG, "组选=====>");
					// getHeaderView stores the group id under tag_second only in select mode.
					Object obj = header.getTag(R.id.tag_second);
					if (mode != MODE_SELECT || obj == null
							|| !(obj instanceof Long)) {
						return;
					}
					Long cid = (Long) obj;
					// The group counts as fully picked when its picked count equals its size (both
					// null also counts), so this branch unpicks it and the else branch picks it.
					if (isSameSize(groupChangeSizeMap.get(cid), groupSizeMap.get(cid))) {
						if (adapter != null && adapter.getData() != null) {
							// Collects the ids being unpicked, because the same teacher id can sit
							// under several groups.
							HashSet<String> tids = new HashSet<String>();
							for (TeacherContacts bean : adapter.getData()) {
								if (cid == bean.getGroup_id()) {
									checkedList.remove(bean);
									tids.add(bean.getId());
								}
							}
							// The tapped group drops to zero; the next pass lowers every other
							// group holding one of those ids by one per row, never below zero.
							groupChangeSizeMap.put(cid, 0);
							for (TeacherContacts bean : adapter.getData()) {
								if (tids.contains(bean.getId())) {
									if (cid != bean.getGroup_id()) {
										int size = groupChangeSizeMap.get(bean
												.getGroup_id()) == null ? 0
												: groupChangeSizeMap.get(bean
														.getGroup_id());
										size--;
										if (size < 0)
											size = 0;
										groupChangeSizeMap.put(bean.getGroup_id(),
												size);
									}
								}
							}
						}
					} else if (adapter != null && adapter.getData() != null) {
						// tids keeps only ids that were not picked before, so other groups grow
						// only for teachers that are newly picked.
						HashSet<String> tids = new HashSet<String>();
						HashSet<String> checkedIds = new HashSet<String>();
						for (TeacherContacts checked : checkedList) {
							checkedIds.add(checked.getId());
						}
						for (TeacherContacts bean : adapter.getData()) {
							if (cid == bean.getGroup_id()) {
								if (!checkedList.contains(bean)) {
									checkedList.add(bean);
								}
								if (!checkedIds.contains(bean.getId())) {
									tids.add(bean.getId());
								}
							}
						}
						// The tapped group becomes full by copying its size across.
						groupChangeSizeMap.put(cid, groupSizeMap.get(cid));
						for (TeacherContacts bean : adapter.getData()) {
							if (tids.contains(bean.getId())) {
								if (cid != bean.getGroup_id()) {
									int size = groupChangeSizeMap.get(bean
											.getGroup_id()) == null ? 0
											: groupChangeSizeMap.get(bean
													.getGroup_id());
									// Growth of another group is capped at that group's size, so
									// its count never passes the number of rows it has.
									if (size < groupSizeMap.get(bean
											.getGroup_id()))
										size++;
									groupChangeSizeMap.put(bean.getGroup_id(),
											size);
								}
							}
						}
					}
					// Rebinds the rows, then sums all group counts. Select-all turns on only when
					// the sum equals the visible row count, e.g. groups of 2 and 3 fully picked
					// give 5, which matches 5 rows.
					if (adapter != null) {
						adapter.refreshUI();
						int count = 0;
						for (long grouId : groupChangeSizeMap.keySet()) {
							count = count + groupChangeSizeMap.get(grouId);
						}
						if (adapter.getCount() > 0
								&& adapter.getCount() == count) {
							view_checked
									.setBackgroundResource(R.drawable.btn_check_on);
							view_checked.setTag(1);
						} else {
							view_checked
									.setBackgroundResource(R.drawable.btn_check_off);
							view_checked.setTag(0);
						}
					}
					// Updates the bottom avatar strip and the OK count.
					setCheckedAdapter();
				}
			});
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.d(TAG, "单选=====>");
				// getView stores the bean under tag_first and its ViewHolder under tag_second;
				// views without both are ignored.
				Object one = view.getTag(R.id.tag_first);
				Object two = view.getTag(R.id.tag_second);
				if (one == null || two == null) {
					return;
				} else if (!(one instanceof TeacherContacts)
						|| !(two instanceof DataAdapter.ViewHolder)) {
					return;
				}
				TeacherContacts teacherContacts = (TeacherContacts) one;
				DataAdapter.ViewHolder vh = (DataAdapter.ViewHolder) two;

				if (mode == MODE_SELECT) {
					// Toggles the pick and updates the row's checkbox right away, then moves the
					// per-group counts by id.
					if (checkedList.contains(teacherContacts)) {
						checkedList.remove(teacherContacts);
						vh.view_checked
								.setBackgroundResource(R.drawable.btn_check_off);
						removeGroupSize(teacherContacts.getId());
					} else {
						checkedList.add(teacherContacts);
						vh.view_checked
								.setBackgroundResource(R.drawable.btn_check_on);
						addGroupSize(teacherContacts.getId());
					}
					if (adapter != null) {
						adapter.refreshUI();
						int count = 0;
						for (long grouId : groupChangeSizeMap.keySet()) {
							count = count + groupChangeSizeMap.get(grouId);
						}
						if (adapter.getCount() > 0
								&& adapter.getCount() == count) {
							view_checked
									.setBackgroundResource(R.drawable.btn_check_on);
							view_checked.setTag(1);
						} else {
							view_checked
									.setBackgroundResource(R.drawable.btn_check_off);
							view_checked.setTag(0);
						}
					}
					setCheckedAdapter();
				} else {
					// Browse mode tracks expanded rows by bean hashCode, so getView can restore
					// the expansion on recycled views.
					if (showSet.contains(teacherContacts.hashCode())) {
						showSet.remove(teacherContacts.hashCode());
						vh.iv_show.setImageResource(R.drawable.btn_down);
						vh.view_btns.setVisibility(View.GONE);
					} else {
						showSet.add(teacherContacts.hashCode());
						vh.iv_show.setImageResource(R.drawable.btn_up);
						vh.view_btns.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * The first load uses TYPE_NORMAL: loading dialog, cached data first, then the network.
	 */
	@Override
	protected void fillData() {
		super.fillData();
		new GetData(TYPE_NORMAL).start(new Void[0]);
	}

	/**
	 * 比较两个分组数量是否相同
	 */
	private static boolean isSameSize(Integer changeSize, Integer size) {
		// Null-safe equality of two counts, e.g. (3, 3) gives true, (2, 3) false and (null, null)
		// true.
		return changeSize == null ? size == null : changeSize.equals(size);
	}

	/**
	 * 添加选中的个数
	 * 
	 * @param tid
	 */
	private void addGroupSize(String tid) {
		if (adapter == null || adapter.getData() == null) {
			return;
		}
		// Every visible row with this id raises its own group's count, so a teacher listed in two
		// groups adds one to each.
		for (TeacherContacts bean : adapter.getData()) {
			if (tid.equals(bean.getId())) {
				long cid = bean.getGroup_id();
				int size = groupChangeSizeMap.get(cid) == null ? 0
						: groupChangeSizeMap.get(cid);
				size++;
				groupChangeSizeMap.put(cid, size);
				LogUtils.d(TAG, cid + "===增===" + groupChangeSizeMap.get(cid));
			}
		}
	}

	/**
	 * 减少选中的个数
	 * 
	 * @param tid
	 */
	private void removeGroupSize(String tid) {
		if (adapter == null || adapter.getData() == null) {
			return;
		}
		for (TeacherContacts bean : adapter.getData()) {
			if (tid.equals(bean.getId())) {
				long cid = bean.getGroup_id();
				int size = groupChangeSizeMap.get(cid) == null ? 0
						: groupChangeSizeMap.get(cid);
				// Lowers the count of each group holding this id, never below zero.
				size--;
				if (size < 0)
					size = 0;
				groupChangeSizeMap.put(cid, size);
				LogUtils.d(TAG, cid + "===减===" + groupChangeSizeMap.get(cid));
			}
		}
	}

	/**
	 * Row buttons get this activity as their listener in getView, so their clicks arrive here
	 * alongside the title bar, select-all and OK clicks.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		// The home button's tag is the teacher id, passed on as "uid".
		case R.id.teacher_contact_iv_home: {
			Object homeObj = v.getTag();
			if (homeObj != null && homeObj instanceof String) {
				String uid = (String) homeObj;
				Intent intent = new Intent(activity, TeacherHomeActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_right_in,
						R.anim.translate_left_out);
			}
			break;
		}
		case R.id.teacher_contact_iv_sms: {
			Object smsObj = v.getTag();
			if (smsObj != null && smsObj instanceof TeacherContacts) {
				TeacherContacts contacts = (TeacherContacts) smsObj;
				// Any failure to start the SMS or dial action shows the number in a dialog
				// instead.
				try {
					IntentUtils.sendSMS(activity, contacts.getTel());
				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog(contacts);
				}
			}
			break;
		}
		case R.id.teacher_contact_iv_call: {
			Object callObj = v.getTag();
			if (callObj != null && callObj instanceof TeacherContacts) {
				TeacherContacts contacts = (TeacherContacts) callObj;
				try {
					IntentUtils.dial(activity, contacts.getTel());
				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog(contacts);
				}
			}
			break;
		}
		// Select-all box; its tag (0 or 1) decides between adding every visible row and removing
		// them.
		case R.id.teacher_contact_view_checked: {
			Object checkedObj = v.getTag();
			if (checkedObj != null && checkedObj instanceof Integer) {
				int type = (Integer) checkedObj;
				if (type == 0) {// 全部添加
					if (adapter != null && adapter.getData() != null) {
						v.setBackgroundResource(R.drawable.btn_check_on);
						v.setTag(1);

						// Rebuilds the per-group counts from the visible rows. The counter
						// restarts only when a group is first seen, so it is right when each
						// group's rows are adjacent, e.g. rows A, A, B give A=2 and B=1.
						int groupid = 0;
						groupChangeSizeMap.clear();
						for (TeacherContacts bean : adapter.getData()) {
							long cid = bean.getGroup_id();
							if (!checkedList.contains(bean)) {
								checkedList.add(bean);
							}
							if (groupChangeSizeMap.get(cid) == null) {
								groupid = 0;
							}
							groupid++;
							groupChangeSizeMap.put(cid, groupid);
						}
					}
				} else {// 全部移除
					if (adapter != null && adapter.getData() != null) {
						v.setBackgroundResource(R.drawable.btn_check_off);
						v.setTag(0);

						// When no search filter is active everything is unpicked; otherwise only
						// the visible rows are removed and hidden picks stay.
						if (list != null
								&& list.size() == adapter.getData().size()) {
							checkedList.clear();
						} else {
							List<Long> cids = new ArrayList<Long>();
							for (TeacherContacts bean : adapter.getData()) {
								if (checkedList.contains(bean)) {
									cids.add(bean.getGroup_id());
									checkedList.remove(bean);
								}
							}
						}

						// Every known group count goes to zero, including groups with picks that
						// are not visible.
						for (long cid : groupChangeSizeMap.keySet()) {
							groupChangeSizeMap.put(cid, 0);
						}
					}
				}
				if (adapter != null) {
					adapter.refreshUI();
				}
				setCheckedAdapter();
			}
			break;
		}
		case R.id.teacher_contacts_iv_ok:
			// OK with nothing picked shows a notice; otherwise the picked beans go back under
			// "teacher" with result code 914.
			if (checkedList == null || checkedList.size() <= 0) {
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, getString(R.string.t_contacts_msg_1),
						Style.INFO, R.id.teacher_contacts_fl);
			} else {
				Intent intent = new Intent();
				intent.putExtra("teacher", checkedList);
				setResult(914, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出取消框
	 */
	private void showErrorDialog(final TeacherContacts contacts) {
		// Builds a one-button dialog showing the contact's name and number; its only item
		// dismisses it.
		String[] items = new String[] { getString(R.string.t_general_ui_2) };
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is kept in listDialog so this listener can reach it, and it is
				// dismissed only while the activity is not finishing.
				try {
					// 释放dialog
					if (!activity.isFinishing()) {
						listDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		listDialog = new MyListDialog(activity, false,
				getString(R.string.t_general_ui_1),
				contacts.getTitle() + "：" + contacts.getTel(), items,
				onItemClickListener);
		// Showing a dialog on a finishing activity is skipped.
		if (!activity.isFinishing()) {
			listDialog.show();
		}
	}

	/**
	 * Works only in select mode, because hlv and tv_ok are found only there.
	 */
	private void setCheckedAdapter() {
		if (checkedAdapter == null) {
			checkedAdapter = new CheckedAdapter();
			hlv.setAdapter(checkedAdapter);
		} else {
			checkedAdapter.notifyDataSetChanged();
		}
		// A null or empty selection shows a count of 0.
		if (checkedList != null && checkedList.size() != 0) {
			tv_ok.setText(String.format(formatSure, checkedList.size()));
		} else {
			tv_ok.setText(String.format(formatSure, 0));
		}
	}

	/**
	 * Feeds the sticky list; rows that share a group id share a header and are grouped by
	 * adjacency.
	 */
	class DataAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		private List<TeacherContacts> list;
		/**
		 * Scratch field holding the row currently being bound in getView.
		 */
		private TeacherContacts bean;
		private long cid;

		public DataAdapter(List<TeacherContacts> list) {
			this.list = list;
			// In select mode building the adapter resets the picks from teacherList; in browse
			// mode it collapses all expanded rows.
			if (mode == MODE_SELECT) {
				init();
				setCheckedAdapter();
			} else {
				showSet.clear();
			}
		}

		/**
		 * Clears the select-all box, the picks and both count maps, then rebuilds them from the
		 * current rows.
		 */
		private void init() {
			int groupid = 0;
			view_checked.setBackgroundResource(R.drawable.btn_check_off);
			view_checked.setTag(0);

			checkedList.clear();
			groupSizeMap.clear();
			groupChangeSizeMap.clear();
			if (teacherList != null && teacherList.size() > 0) {
				Map<Long, Integer> tempMap = new HashMap<Long, Integer>();
				for (TeacherContacts teacherContacts : teacherList) {
					long cid = teacherContacts.getGroup_id();
					if (tempMap.get(cid) == null) {
						groupid = 0;
					} else {
						groupid = tempMap.get(cid);
					}
					groupid++;
					tempMap.put(cid, groupid);
				}
			}
			// Walks the rows in order. groupSizeMap counts rows per group with a counter reset on
			// a group's first row, and every group starts at zero picked.
			if (list != null) {
				long tempGroupid = 0;
				int tempSize = 0;
				for (TeacherContacts bean : list) {
					long cid = bean.getGroup_id();
					if (groupSizeMap.get(cid) == null) {
						groupid = 0;
						groupChangeSizeMap.put(cid, 0);
					}
					groupid++;
					groupSizeMap.put(cid, groupid);
					// Rows found in teacherList by contains (so by TeacherContacts equality) are
					// picked and counted, with the count restarting when the group changes. E.g.
					// rows A1, A2, B1 with A1 and B1 preset give sizes A=2, B=1 and picked A=1,
					// B=1.
					if (teacherList != null
							&& teacherList.contains(bean)) {
						if (!checkedList.contains(bean)) {
							checkedList.add(bean);
						}
						if (tempGroupid != cid) {
							tempSize = 0;
						}
						tempSize++;
						groupChangeSizeMap.put(cid, tempSize);
						tempGroupid = cid;
					}
				}
			}
		}

		public List<TeacherContacts> getData() {
			return list;
		}

		/**
		 * Replaces the shown rows, used for search and for clearing it. Select mode reruns init,
		 * and an empty result shows the no-data prompt.
		 */
		public void refreshUI(List<TeacherContacts> list) {
			this.list = list;
			if (mode == MODE_SELECT) {
				init();
				setCheckedAdapter();
			}
			notifyDataSetChanged();
			if (list == null || list.size() == 0) {
				tv_prompt.setText(R.string.t_general_msg_8);
				view_prompt.setVisibility(View.VISIBLE);
			} else {
				view_prompt.setVisibility(View.GONE);
			}
		}

		/**
		 * Rebinds after a pick without restarting avatar loads, because getView skips displayImage
		 * while loadPic is false.
		 */
		public void refreshUI() {
			loadPic = false;
			notifyDataSetChanged();
			// After 300 ms delayHandler sets loadPic back to true.
			delayHandler.sendEmptyMessageDelayed(1, 300);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is kept under tag_three because tag_first and tag_second are rewritten on
			// every bind for the click handler.
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.activity_teacher_contact_item, null);
				vh.view_root = convertView.findViewById(R.id.teacher_contact_root);
				vh.tv_name = (TextView) convertView.findViewById(R.id.teacher_contact_tv_name);
				vh.tv_type = (TextView) convertView.findViewById(R.id.teacher_contact_tv_type);
				vh.iv_avatar = (ImageView) convertView.findViewById(R.id.teacher_contact_iv_avatar);
				vh.view_checked = convertView.findViewById(R.id.teacher_contact_checked);
				vh.iv_show = (ImageView) convertView.findViewById(R.id.teacher_contact_view_show);
				vh.view_btns = convertView.findViewById(R.id.teacher_contact_view_btns);
				vh.iv_home = (ImageView) convertView.findViewById(R.id.teacher_contact_iv_home);
				vh.iv_sms = (ImageView) convertView.findViewById(R.id.teacher_contact_iv_sms);
				vh.iv_call = (ImageView) convertView.findViewById(R.id.teacher_contact_iv_call);
				convertView.setTag(R.id.tag_three, vh);
			} else {
				vh = (ViewHolder) convertView.getTag(R.id.tag_three);
			}
			// Each bind sets the checkbox in select mode, or in browse mode the expand arrow, the
			// button panel and the button tags.
			bean = list.get(position);
			if (mode == MODE_SELECT) {
				if (checkedList.contains(bean)) {
					vh.view_checked.setBackgroundResource(R.drawable.btn_check_on);
				} else {
					vh.view_checked.setBackgroundResource(R.drawable.btn_check_off);
				}
				vh.view_checked.setVisibility(View.VISIBLE);
			} else {
				vh.view_checked.setVisibility(View.GONE);
				vh.iv_show.setVisibility(View.VISIBLE);
				if (showSet.contains(bean.hashCode())) {
					vh.iv_show.setImageResource(R.drawable.btn_up);
					vh.view_btns.setVisibility(View.VISIBLE);
				} else {
					vh.iv_show.setImageResource(R.drawable.btn_down);
					vh.view_btns.setVisibility(View.GONE);
				}

				// The tags here are what onClick reads: the id for home and the bean for SMS and
				// call.
				vh.iv_home.setTag(bean.getId());
				vh.iv_home.setOnClickListener(TeacherContactsActivity.this);
				vh.iv_sms.setTag(bean);
				vh.iv_sms.setOnClickListener(TeacherContactsActivity.this);
				vh.iv_call.setTag(bean);
				vh.iv_call.setOnClickListener(TeacherContactsActivity.this);
			}
			convertView.setTag(R.id.tag_first, bean);
			convertView.setTag(R.id.tag_second, vh);
			vh.tv_name.setText(bean.getTitle());
			if (!StringUtils.isEmpty(bean.getThumb())) {
				// While loadPic is false a recycled view keeps whatever avatar it already shows.
				if (loadPic) {
					AppContext.imageLoader
							.displayImage(
									bean.getThumb()
											+ "!t150?_upt="
											+ StringUtils.makeToUpyunKey_thumb(
													bean.getThumb(), "!t150"),
									vh.iv_avatar,
									AppContext.options_icon_T);
				}
			} else {
				vh.iv_avatar.setImageResource(R.drawable.login_header);
			}
			return convertView;
		}

		class ViewHolder {
			View view_root;
			TextView tv_name;
			TextView tv_type;
			ImageView iv_avatar;
			/** 选择框 */
			View view_checked;
			/** 展开按钮 */
			ImageView iv_show;
			/** 按钮 */
			View view_btns;
			ImageView iv_home;
			ImageView iv_sms;
			ImageView iv_call;
		}

		/**
		 * The header holder sits under tag_first, and the group id goes under tag_second for the
		 * header click handler.
		 */
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderHolder vh;
			if (convertView == null) {
				vh = new HeaderHolder();
				convertView = View.inflate(activity,
						R.layout.activity_teacher_contact_header, null);
				vh.view_root = convertView.findViewById(R.id.teacher_contact_header_root);
				vh.tv_name = (TextView) convertView.findViewById(R.id.teacher_contact_header_tv_title);
				vh.view_checked = convertView.findViewById(R.id.teacher_contact_header_checked);
				convertView.setTag(R.id.tag_first, vh);
			} else {
				vh = (HeaderHolder) convertView.getTag(R.id.tag_first);
			}

			if (mode == MODE_SELECT) {
				// The header checkbox is on when the group's picked count equals its size.
				cid = list.get(position).getGroup_id();
				if (isSameSize(groupChangeSizeMap.get(cid), groupSizeMap.get(cid))) {
					vh.view_checked
							.setBackgroundResource(R.drawable.btn_check_on);
				} else {
					vh.view_checked
							.setBackgroundResource(R.drawable.btn_check_off);
				}
				convertView.setTag(R.id.tag_second, list.get(position)
						.getGroup_id());
				vh.view_checked.setVisibility(View.VISIBLE);
			} else {
				vh.view_checked.setVisibility(View.GONE);
			}
			vh.tv_name.setText(list.get(position).getGroup_name());
			return convertView;
		}

		/**
		 * Rows with equal group ids in a run share one sticky header.
		 */
		@Override
		public long getHeaderId(int position) {
			return list.get(position).getGroup_id();
		}

		class HeaderHolder {
			View view_root;
			TextView tv_name;
			View view_checked;
		}
	}

	/**
	 * Loads the contacts off the UI thread; type is TYPE_NORMAL or TYPE_REFRESH, and errorMsg
	 * carries a server message to onPostExecute.
	 */
	class GetData extends BaseTask<Void, Void, List<TeacherContacts>> {
		private String errorMsg;
		private int type;

		public GetData(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load shows the blocking dialog; a refresh relies on the pull header.
			if (type == TYPE_NORMAL) {
				showLoadDialog();
			}
		}

		@Override
		protected List<TeacherContacts> doInBackground(Void... params) {
			List<TeacherContacts> list = null;
			// On the first load, cached JSON for this user is shown at once from the UI thread,
			// before the network reply arrives.
			if (type == TYPE_NORMAL) {
				String json = TeacherContactsDAO.getInstance().queryData(
						AppContext.userid);
				if (!StringUtils.isEmpty(json)) {
					final List<TeacherContacts> tempList = parseData(json);
					if (tempList != null && tempList.size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TeacherContactsActivity.this.list = tempList;
								adapter = new DataAdapter(tempList);
								lv.setAdapter(adapter);
							}
						});
					}
				}
			}
			LogUtils.e("教师列表", URLs.get_bookUrl);
			// 从网络上下载数据
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token);
			netParams.put("userid", AppContext.teacherid);
			// results[0] is the status code and results[1] the body or message.
			String[] results = NetUtils.postRequest(TeacherContactsActivity.this, null, null,
					URLs.get_bookUrl, null, netParams, null, true);
			LogUtils.e("结果", results[1]);
			// "IM_000" means success; a non-empty parse replaces the cached JSON.
			if ("IM_000".equals(results[0])) {
				LogUtils.e("结果", results[1]);
				list = parseData(results[1]);
				if (list != null && list.size() > 0) {
					TeacherContactsDAO.getInstance().updateData(
							AppContext.userid, results[1]);
				}
			} else if (!StringUtils.isEmpty(results[1])) {
				// A reply containing this text means there are no contacts, so the cache is
				// deleted and an empty list is returned.
				if (results[1].contains("没有数据")) {
					TeacherContactsDAO.getInstance()
							.deleteData(AppContext.userid);
					list = new ArrayList<TeacherContacts>();
				} else {
					// Any other message is shown as a notice, and null is returned.
					errorMsg = results[1];
					if (!StringUtils.isEmpty(errorMsg)) {
						try {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Crouton.cancelAllCroutons();
									Crouton.showText(activity, errorMsg,
											Style.INFO, R.id.teacher_contact_fl_prompt);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return list;
		}

		/**
		 * Expects "data" to be an array whose first object has "counts" and keys "0" to counts-1,
		 * each holding one contact's JSON. E.g. counts 2 reads "0" and "1", and the list is sorted
		 * before it is returned.
		 */
		private List<TeacherContacts> parseData(String json) {
			List<TeacherContacts> list = null;
			try {
				JSONObject jsonObject = new JSONObject(json).optJSONArray(
						"data").getJSONObject(0);
				int counts = jsonObject.getInt("counts");
				// A count of zero or below, or a JSONException, gives null.
				if (counts > 0) {
					list = new ArrayList<TeacherContacts>();
					for (int i = 0; i < counts; i++) {
						String str = jsonObject.getString(i + "");
						TeacherContacts bean = JSON.parseObject(str,
								TeacherContacts.class);
						list.add(bean);
					}
					Collections.sort(list);
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TeacherContacts> result) {
			super.onPostExecute(result);
			// A null result shows the error prompt only when nothing is on screen, so cached rows
			// stay visible.
			if (result == null) {
				if (adapter == null || adapter.getCount() == 0) {
					if (!StringUtils.isEmpty(errorMsg)) {
						tv_prompt.setText(errorMsg);
					} else {
						tv_prompt.setText(R.string.t_net_msg11);
					}
					view_prompt.setVisibility(View.VISIBLE);
				}
			} else if (result.size() == 0) {
				// On refresh teacherList is cleared so later inits no longer re-pick the presets.
				if (type == TYPE_REFRESH && teacherList != null) {
					teacherList.clear();
				}
				tv_prompt.setText(R.string.t_contacts_ui_3);
				view_prompt.setVisibility(View.VISIBLE);
			} else {
				// A fresh adapter is built for each non-empty result, which resets the picks or
				// the expanded rows.
				if (type == TYPE_REFRESH && teacherList != null) {
					teacherList.clear();
				}
				view_prompt.setVisibility(View.GONE);
				list = result;
				adapter = new DataAdapter(list);
				lv.setAdapter(adapter);
			}
			// Ends the dialog or the pull-refresh, whichever the load started.
			if (type == TYPE_NORMAL) {
				closeLoadDialog();
			} else {
				lv.stopRefresh();
			}
		}
	}

	/**
	 * Bottom strip of picked avatars, read straight from checkedList, so it needs
	 * notifyDataSetChanged after each change.
	 */
	class CheckedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return checkedList != null ? checkedList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return checkedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(activity,
						R.layout.activity_teacher_contact_hlv, null);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.teacher_contact_hlv_iv_avatar);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Loads the full-size thumb with its key, or a default avatar when there is no thumb.
			if (!StringUtils.isEmpty(checkedList.get(position).getThumb())) {
				AppContext.imageLoader.displayImage(checkedList.get(position)
						.getThumb()
						+ "?_upt="
						+ StringUtils.makeToUpyunKey(checkedList.get(position)
								.getThumb()),
						holder.iv_avatar, AppContext.options_icon);
			} else {
				holder.iv_avatar.setImageResource(R.drawable.avatar_default_big);
			}
			return convertView;
		}

		class Holder {
			ImageView iv_avatar;
		}
	}

	/** 延后处理 */
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1, sent by refreshUI, turns avatar loading back on.
			if (msg.what == 1) {
				loadPic = true;
			}
		}
	};
}
