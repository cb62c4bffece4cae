/*
 * Shows the locally saved daily-comment drafts as a list grouped under sticky headers keyed by
 * each draft's formatTime, and sends the selected drafts to the server. QueryDataTask loads the
 * drafts from DayCommentDAO and builds two per-group maps: one with every id in a group and one
 * with the selected ids in that group. The adapter reads these maps and selectedSet, and all click
 * paths keep the three in step. Sending submits one SendThread per selected draft to a
 * single-thread pool. Each thread posts its result to sendHandler, which removes drafts that were
 * sent and shows the collected errors once the last task reports.
 */
package cc.ixvaVia.childTeacher.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.DayCommentDraftsAdapter;
import cc.ixvaVia.childTeacher.bean.DayCommentLocal;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.DayCommentDAO;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.MyDialog;
import cc.ixvaVia.childTeacher.view.MyListDialog;
import cc.ixvaVia.childTeacher.view.StickyListHeadersNormalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功  能：每日评语草稿箱页面
 */
public class DayCommentDraftsFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Log tag for LogUtils calls; the angle brackets are part of the string.
	 */
	private static final String TAG = "<DayCommentDraftsFragment>";
	private StickyListHeadersNormalListView mListView;
	private TextView tv_send,is_all;
	/**
	 * Sentence fragments read from string resources in findViewById; SendThread joins them into
	 * the "content" parameter by the draft's mood, dinner, water, sleep, tw and shit values.
	 */
	private String formatterDayComment_20, formatterDayComment_21,
	formatterDayComment_22, formatterDayComment_23, formatterDayComment_24,
	formatterDayComment_25, formatterDayComment_26, formatterDayComment_27,
	formatterDayComment_28, formatterDayComment_29, formatterDayComment_30,
	formatterDayComment_31, formatterDayComment_32, formatterDayComment_33,
	formatterDayComment_34, formatterDayComment_35, formatterDayComment_36,
	formatterDayComment_37;
	/**
	 * Index of the row last opened for editing; onActivityResult case 408 uses it to find the row
	 * to replace or remove.
	 */
	private int clickPosition;
	private LinearLayout fl_prompt;
	private ImageView im_prompt;
	private TextView tv_prompt;

	private DayCommentDraftsAdapter adapter;
	private List<DayCommentLocal> list;

	/**
	 * Ids of the drafts ticked for sending. The adapter gets this same set, so changes here show
	 * after notifyDataSetChanged.
	 */
	private HashSet<Long> selectedSet = new HashSet<Long>();
	/**
	 * Per group (keyed by formatTime), the ids of its selected drafts; a header click compares its
	 * size with groupCountMap's to decide whether to select or clear.
	 */
	private Map<Long, HashSet<Long>> groupSelectedMap = new HashMap<Long, HashSet<Long>>();
	/**
	 * Per group (keyed by formatTime), the ids of all drafts shown in that group.
	 */
	private Map<Long, List<Long>> groupCountMap = new HashMap<Long, List<Long>>();
	private MyListDialog myListDialog;

	/**
	 * Created on the first send and again after onDestroyView shuts it down; one thread, so drafts
	 * are sent one at a time in submit order.
	 */
	private ExecutorService pool;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null parent, so the root's layout params from the XML are not applied
		// against a container.
		return inflater.inflate(R.layout.fragment_daycomment_drafts,null);
	}

	@Override
	public void onDestroyView() {
		// Clears the list and every selection map so nothing from this view carries over, and
		// stops the pool from taking new send tasks.
		if (list != null) {
			list.clear();
			list = null;
		}
		selectedSet.clear();
		groupSelectedMap.clear();
		groupCountMap.clear();
		adapter = null;
		if (pool != null) {
			pool.shutdown();
		}
		super.onDestroyView();
	}
	@SuppressLint("NewApi")
	@Override
	protected void findViewById() {
		// Caches the views and all format strings once; SendThread later reads the strings from a
		// pool thread.
		mListView = (StickyListHeadersNormalListView) getView().findViewById(R.id.daycomment_drafts_lv);
		tv_send = (TextView) getView().findViewById(R.id.daycomment_drafts_tv_send);
		is_all  = (TextView) getView().findViewById(R.id.daycomment_isall);
		fl_prompt = (LinearLayout) getView().findViewById(R.id.fl_prompt);
		im_prompt = (ImageView) getView().findViewById(R.id.im_prompt);
		tv_prompt = (TextView) getView().findViewById(R.id.tv_prompt);

		formatterDayComment_20 = activity.getString(R.string.t_daycomment_ui_20);
		formatterDayComment_21 = activity.getString(R.string.t_daycomment_ui_21);
		formatterDayComment_22 = activity.getString(R.string.t_daycomment_ui_22);
		formatterDayComment_23 = activity.getString(R.string.t_daycomment_ui_23);
		formatterDayComment_24 = activity.getString(R.string.t_daycomment_ui_24);
		formatterDayComment_25 = activity.getString(R.string.t_daycomment_ui_25);
		formatterDayComment_26 = activity.getString(R.string.t_daycomment_ui_26);
		formatterDayComment_27 = activity.getString(R.string.t_daycomment_ui_27);
		formatterDayComment_28 = activity.getString(R.string.t_daycomment_ui_28);
		formatterDayComment_29 = activity.getString(R.string.t_daycomment_ui_29);
		formatterDayComment_30 = activity.getString(R.string.t_daycomment_ui_30);
		formatterDayComment_31 = activity.getString(R.string.t_daycomment_ui_31);
		formatterDayComment_32 = activity.getString(R.string.t_daycomment_ui_32);
		formatterDayComment_33 = activity.getString(R.string.t_daycomment_ui_33);
		formatterDayComment_34 = activity.getString(R.string.t_daycomment_ui_34);
		formatterDayComment_35 = activity.getString(R.string.t_daycomment_ui_35);
		formatterDayComment_36 = activity.getString(R.string.t_daycomment_ui_36);
		formatterDayComment_37 = activity.getString(R.string.t_daycomment_ui_37);

		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void setListener() {
		super.setListener();
		is_all.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		
		// A row tap opens the editor with that draft; the result comes back through
		// onActivityResult with request code 408.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && list != null && position < list.size()) {
					clickPosition = position;
					Intent intent = new Intent(activity,DayCommentActivity.class);
					intent.putExtra("data", list.get(position));
					activity.startActivityForResult(intent, 408);
				}
			}
		});
		// A long press asks for confirmation before deleting the draft from the database and from
		// every in-memory structure.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						if (position >= 0 && list != null&& position < list.size()) {
							MyDialog dialog = new MyDialog(activity, activity.getString(R.string.t_general_ui_1),
									activity.getString(R.string.t_daycomment_ui_40),
									activity.getString(R.string.t_general_ui_16),
									activity.getString(R.string.t_general_ui_2),
									new MyDialog.ClickListener() {

										@Override
										public void rightClick() {
										}

										@Override
										public void leftClick() {
											// Removes the id from selectedSet and both group maps
											// before removing the row, so the send count and
											// header state stay consistent with the list.
											DayCommentLocal dayCommentLocal = list.get(position);
											DayCommentDAO.getInstance().deleteDataById(dayCommentLocal.get_id());
											selectedSet.remove(dayCommentLocal.get_id());
											if (groupSelectedMap.get(dayCommentLocal.getFormatTime()) != null) {
												groupSelectedMap.get(dayCommentLocal.getFormatTime()).remove(dayCommentLocal.get_id());
											}
											if (groupCountMap.get(dayCommentLocal.getFormatTime()) != null) {
												groupCountMap.get(dayCommentLocal.getFormatTime()).remove(dayCommentLocal.get_id());
											}
											list.remove(position);
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											checkSelectAll();
											setSendCount();
							                cc.ixvaVia.childTeacher.util.ToastUtils.showShortToast(activity, R.string.t_general_msg_23);
										}
									});
							dialog.setLeftColor(getResources().getColor(R.color.red1));
							if (!activity.isFinishing()) {
								try {
									dialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
						// Returns true even for out-of-range positions, so the long press never
						// falls through to a normal click.
						return true;
					}
				});
		mListView.setOnHeaderClickListener(new StickyListHeadersNormalListView.OnHeaderClickListener() {

					@Override
					public void onHeaderClick(
							StickyListHeadersNormalListView listView,
							View header, int itemPosition, long timeMillis,
							boolean currentlySticky) {
						// Toggles a whole group. Example: a group with 3 drafts and 1 selected has
						// sizes 1 and 3, so all 3 ids are added; once 3 of 3 are selected, a
						// second click clears them.
						if (groupCountMap.size() != 0
								&& groupCountMap.get(timeMillis) != null
								&& groupSelectedMap.get(timeMillis) != null) {
							List<Long> singleGroupData = groupCountMap.get(timeMillis);
							if (groupSelectedMap.get(timeMillis).size() != groupCountMap.get(timeMillis).size()) {
								// Guards the addAll so an emptied group is left untouched.
								if (singleGroupData.size() > 0) {
									selectedSet.addAll(singleGroupData);
									groupSelectedMap.get(timeMillis).addAll(singleGroupData);
								}
							} else {
								groupSelectedMap.get(timeMillis).clear();
								for (long _id : singleGroupData) {
									selectedSet.remove(_id);
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							checkSelectAll();
							setSendCount();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Uses the button's own label as its state: the select_all label means select
			// everything, any other label means clear everything.
			case  R.id.daycomment_isall:

				if (list != null && list.size() != 0) {
					if (is_all.getText().toString().equals(getString(R.string.select_all))) {
						is_all.setText(getString(R.string.t_general_ui_2));
						// Adds each draft's id only to a group set that already exists; a draft
						// whose formatTime has no group entry is selected but not counted in any
						// group.
						for (DayCommentLocal dayCommentLocal : list) {
							selectedSet.add(dayCommentLocal.get_id());
							if (groupSelectedMap.get(dayCommentLocal.getFormatTime()) != null) {
								groupSelectedMap.get(dayCommentLocal.getFormatTime()).add(dayCommentLocal.get_id());
							}
						}
					} else {
						is_all.setText(getString(R.string.select_all));
						selectedSet.clear();
						for (long formatTime : groupSelectedMap.keySet()) {
							groupSelectedMap.get(formatTime).clear();
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					setSendCount();
				}

				break;
		// Sends every draft in selectedSet, once per draft, in list order.
		case R.id.daycomment_drafts_tv_send:
			// ---- 1.判断是否有选中的数据 ----
			if (selectedSet.size() == 0 || list == null || list.size() == 0) {
				cc.ixvaVia.childTeacher.util.ToastUtils.showShortToast(activity,R.string.t_daycomment_msg_1);
				return;
			}
			// ---- 2.连接网络请求进行发送 ----
			if (pool == null || pool.isShutdown()) {
				pool = Executors.newFixedThreadPool(1);
			}
			// Resets the error builders for this batch; SendThread appends the failure text for
			// each draft to "err".
			errorMap.clear();
			errorMap.put("dup", new StringBuilder());
			errorMap.put("err", new StringBuilder());
			// Each task gets its 1-based position in the batch. With 3 selected drafts the indexes
			// are 1, 2 and 3, and needSendCount ends at 3, which sendHandler uses to spot the last
			// reply.
			needSendCount = 0;
			for (DayCommentLocal bean : list) {
				if (selectedSet.contains(bean.get_id())) {
					needSendCount++;
					pool.submit(new SendThread(bean, needSendCount));
				}
			}
			// The loading dialog opens only when at least one task was submitted; sendHandler
			// closes it.
			if (needSendCount > 0) {
				showLoadDialog();
			}
			break;
		default:
			break;
		}
	}

	// 设置发送的草稿数量
	private void setSendCount() {
		// With one or more selected the count is formatted into the label; at zero the plain send
		// label is shown.
		if (selectedSet.size() > 0) {
			tv_send.setText(String.format(activity.getString(R.string.t_general_ui_69), selectedSet.size()));
		} else {
			tv_send.setText(R.string.t_general_ui_68);
		}
	}

	// 统计各分组中已选中的数量
	private void checkSelectAll() {
		// Adds up the size of every group's selected set when the list has items.
		if (list != null && list.size() > 0) {
			int groupAllCounts = 0;
			for (long formatTime : groupSelectedMap.keySet()) {
				groupAllCounts += groupSelectedMap.get(formatTime).size();
			}
		}  
	}

	@Override
	protected void fillData() {
		super.fillData();
		// Loads the drafts in the background, passing type 1 and inputtime 0 to the DAO query.
		new QueryDataTask(1, 0).start();
	}
	// ****************************** 功能方法 ****************************** 
	private class QueryDataTask extends BaseTask<Void, Void, List<DayCommentLocal>>{
		/**
		 * Filter values passed as the first two arguments of DayCommentDAO.query.
		 */
		private int type;
		private long inputtime;
		
		public QueryDataTask(int type, long inputtime){
			this.type = type;
			this.inputtime = inputtime;
		}		
		@Override
		protected List<DayCommentLocal> doInBackground(Void... params) {
			// Builds the group maps as it walks the rows, starting a new group each time
			// formatTime changes from the previous row. This relies on the query returning rows
			// with equal formatTime next to each other; a formatTime that comes back after another
			// one replaces the earlier group lists.
			List<DayCommentLocal> localDataList = DayCommentDAO.getInstance().query(type, inputtime, 0);
			if (localDataList != null) {
				long lastFormatTime = 0;
				for (DayCommentLocal dayCommentLocal : localDataList) {
					if (dayCommentLocal.getFormatTime() == lastFormatTime) {
						if (groupCountMap.get(dayCommentLocal.getFormatTime()) != null) {
							groupCountMap.get(dayCommentLocal.getFormatTime()).add(dayCommentLocal.get_id());
						}
					} else {
						// A new group starts with an empty selection set and a count list holding
						// the first draft's id.
						groupSelectedMap.put(dayCommentLocal.getFormatTime(), new HashSet<Long>());

						groupCountMap.put(dayCommentLocal.getFormatTime(), new ArrayList<Long>());
						groupCountMap.get(dayCommentLocal.getFormatTime()).add(dayCommentLocal.get_id());
					}
					// Remembers this row's formatTime so the next row can tell whether it stays in
					// the same group.
					lastFormatTime = dayCommentLocal.getFormatTime();
				}
				return localDataList;
			}
			return localDataList;
		}
		
		@Override
		protected void onPostExecute(List<DayCommentLocal> result) {
			super.onPostExecute(result);
			// A non-null result hides the empty prompt, even when the result has no rows.
			if (result != null) {
				fl_prompt.setVisibility(View.GONE);
				LogUtils.e(TAG, "if查询数量=====>" + result.size());
				if (list == null) {
					list = result;
				} else {
					// If drafts were already in the list, the loaded ones go to the front.
					list.addAll(0, result);
				}
				// The adapter is created once with the shared list, set and maps; after that only
				// notifyDataSetChanged is needed.
				if (adapter == null) {
					adapter = new DayCommentDraftsAdapter(list,
							selectedSet, groupCountMap, groupSelectedMap, checkedChangeListener);  
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			} else {
				LogUtils.e(TAG, "else查询数量=====>" + result);
				// A null result from the DAO shows the empty-state image and message instead of
				// the list.
				fl_prompt.setVisibility(View.VISIBLE);
				im_prompt.setImageDrawable(getResources().getDrawable(R.drawable.load_happy));
				tv_prompt.setText(getResources().getString(R.string.t_general_msg_45));

			}
		}
		
	}
	
	/**
	 * Handles each row's checkbox. The row's draft comes from the button's tag, and the contains
	 * checks turn repeat events into no-ops, so selectedSet and the group set each change once per
	 * real toggle.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Object tag = buttonView.getTag();
			if (tag != null && tag instanceof DayCommentLocal) {
				DayCommentLocal commentLocal = (DayCommentLocal) tag;
				if (isChecked){
					if (selectedSet.contains(commentLocal.get_id())) {
						return;
					}
					selectedSet.add(commentLocal.get_id());
					if (groupSelectedMap.get(commentLocal.getFormatTime()) != null) {
						groupSelectedMap.get(commentLocal.getFormatTime()).add(commentLocal.get_id());
					}
				} else {
					if (!selectedSet.contains(commentLocal.get_id())) {
						return;
					}
					selectedSet.remove(commentLocal.get_id());
					if (groupSelectedMap.get(commentLocal.getFormatTime()) != null) {
						groupSelectedMap.get(commentLocal.getFormatTime()).remove(commentLocal.get_id());
					}
				}
				// Refreshes the list so header and row checkboxes match the updated sets, then
				// updates the send button text.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				checkSelectAll();
				setSendCount();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 从发表页回来,则将没有提交的数据加入列表中
		case 407:
			if (data != null) {
				Serializable serializable = data.getSerializableExtra("data");
				if (serializable != null) {
					DayCommentLocal dayCommentLocal = (DayCommentLocal) serializable;
					// A returned draft already marked as sent is not added to the list.
					if (dayCommentLocal.isSend()) { // 已提交草稿不继续处理
						return;
					}
					dayCommentLocal.set_id(DayCommentDAO.getInstance()
							.queryNewId());

					fl_prompt.setVisibility(View.GONE);
					LogUtils.e(TAG, "新增插入数据=====>" + dayCommentLocal);
					if (list == null) {
						list = new ArrayList<DayCommentLocal>();
					}
					list.add(0, dayCommentLocal);
					if (adapter == null) {
						adapter = new DayCommentDraftsAdapter(list,
								selectedSet, groupCountMap, groupSelectedMap,
								checkedChangeListener);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Creates the group entries if this formatTime is new. The id goes into the
					// count list, and the draft is left unselected.
					if (groupCountMap.get(dayCommentLocal.getFormatTime()) == null) {
						groupCountMap.put(dayCommentLocal.getFormatTime(),
								new ArrayList<Long>());
					}
					groupCountMap.get(dayCommentLocal.getFormatTime()).add(
							dayCommentLocal.get_id());
					if (groupSelectedMap.get(dayCommentLocal.getFormatTime()) == null) {
						groupSelectedMap.put(dayCommentLocal.getFormatTime(),
								new HashSet<Long>());
					}
					checkSelectAll();
				}
			}
			break;
		// Uses clickPosition from the row tap; the bounds check skips the update if the list has
		// changed so that the position is no longer valid.
		case 408: // 从编辑页回来,已提交则移除,否则替换被编辑对象
			if (data != null) {
				Serializable serializable = data.getSerializableExtra("data");
				if (serializable != null && clickPosition >= 0 && list != null && clickPosition < list.size()) {
					DayCommentLocal commentLocal = (DayCommentLocal) serializable;
					if (commentLocal.isSend()) {
						LogUtils.d(TAG, "删除内存中已提交数据=====>" + clickPosition);
						// A sent draft is removed from the list and from every selection
						// structure, and the send count is updated. An unsent one replaces the old
						// entry at the same position.
						DayCommentLocal removed = list.remove(clickPosition);
						selectedSet.remove(removed.get_id());
						if (groupSelectedMap.get(removed.getFormatTime()) != null) {
							groupSelectedMap.get(removed.getFormatTime()).remove(removed.get_id());
						}
						if (groupCountMap.get(removed.getFormatTime()) != null) {
							groupCountMap.get(removed.getFormatTime()).remove(Long.valueOf(removed.get_id()));
						}
						setSendCount();
					} else {
						LogUtils.d(TAG, "更新数据=====>" + clickPosition);
						list.set(clickPosition, commentLocal);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	// ------- 相关发送/线程 --------
	private final int SEND_STATUS_SUCCESS = 1;
	/**
	 * Number of tasks in the current batch; the reply whose what equals this value is taken as the
	 * last one.
	 */
	private int needSendCount;
	/**
	 * Failure text for the current batch, keyed by "dup" and "err"; only "err" is read when the
	 * batch ends.
	 */
	private Map<String, StringBuilder> errorMap = new HashMap<String, StringBuilder>();
	
	/**
	 * Runs the results of SendThread. A success drops the draft from the selection structures and
	 * the list. Every reply is checked against needSendCount to end the batch.
	 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				if (msg.arg1 == SEND_STATUS_SUCCESS) {
					ToastUtils.showShortToast(activity,R.string.t_general_ui_108);
					if (msg.obj != null && msg.obj instanceof DayCommentLocal) {
						DayCommentLocal dayCommentLocal = (DayCommentLocal) msg.obj;
						selectedSet.remove(dayCommentLocal.get_id());
						if (groupSelectedMap.get(dayCommentLocal
								.getFormatTime()) != null) {
							groupSelectedMap.get(
									dayCommentLocal.getFormatTime()).remove(
									dayCommentLocal.get_id());
						}
						if (groupCountMap.get(dayCommentLocal.getFormatTime()) != null) {
							groupCountMap
									.get(dayCommentLocal.getFormatTime())
									.remove(
											Long.valueOf(dayCommentLocal
													.get_id()));
						}
						// Removes by object, so this is the same DayCommentLocal instance that was
						// submitted from the list.
						list.remove(dayCommentLocal);
						// When the last draft is gone, the empty prompt is shown in place of the
						// list.
						if (list.size() == 0) {
							fl_prompt.setVisibility(View.VISIBLE);
							im_prompt.setImageDrawable(getResources()
									.getDrawable(R.drawable.load_happy));
							tv_prompt.setText(getResources().getString(
									R.string.t_general_msg_45));
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						checkSelectAll();
						setSendCount();
					}

				} 
				// The single-thread pool runs tasks in submit order, so the highest index reports
				// last. Example: with needSendCount 3, only the reply with what 3 closes the
				// dialog and shows the errors.
				if (msg.what == needSendCount) {
					closeLoadDialog();
					StringBuilder builder = new StringBuilder();
					// Copies and empties the collected failure text, then clears the map; the
					// error dialog opens only if some text was collected.
					StringBuilder err = errorMap.get("err");
					if (err != null && err.length() > 0) {
						builder.append(err);
						err.setLength(0);
					}
					errorMap.clear();
					if (builder.length() > 0) {
						showErrorDialog(builder.toString());
					}
				}
			}
		};
	};
	/**
	 * Builds the error dialog on first use and only swaps its text afterwards, so one instance is
	 * reused across batches.
	 */
	private void showErrorDialog(String detail) {
		if (myListDialog == null) {
			myListDialog = new MyListDialog(activity, false,
					activity.getString(R.string.t_general_ui_2),
					detail,	new String[] { activity.getString(R.string.t_general_ui_5) },
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								myListDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			myListDialog.setCanceledOnTouchOutside(false);
		} else {
			myListDialog.setContent(detail);
		}

		// Skips showing the dialog while the activity is finishing; errors from show are caught
		// and printed.
		if (!activity.isFinishing()) {
			try {
				myListDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends one draft. It builds the request parameters, including a generated sentence, posts
	 * them, and reports the outcome to sendHandler with what set to the task's index.
	 */
	private class SendThread implements Runnable{
		private DayCommentLocal dayCommentLocal;
		private int index;
		
		public SendThread(DayCommentLocal dayCommentLocal, int index){
			this.dayCommentLocal = dayCommentLocal;
			this.index = index;
		}
		
		@Override
		public void run() {
			Map<String, String> netParams = new HashMap<String, String>();
			// 封装请求参数
			if (!StringUtils.isEmpty(dayCommentLocal.getBabyids()) && dayCommentLocal.getBabyids().length() > 2) {
				netParams.put("babyid", dayCommentLocal.getBabyids().substring(1, dayCommentLocal.getBabyids().length() - 1));
			}
			netParams.put("dinner", Integer.toString(dayCommentLocal.getDinner()));
			netParams.put("water", Integer.toString(dayCommentLocal.getWater()));
			netParams.put("sleep", Integer.toString(dayCommentLocal.getSleep()));
			netParams.put("shit", Integer.toString(dayCommentLocal.getShit()));
			netParams.put("tw", Integer.toString(dayCommentLocal.getTw()));
			netParams.put("mood",Integer.toString(dayCommentLocal.getMood()));

			// Starts from the opening fragment and adds one fragment for each field whose value
			// has a case. Example: mood 2, dinner 1, all others 0 gives fragment 20 + fragment 22
			// + "，" + fragment 24. Values outside the cases add nothing.
			StringBuilder contentBuilder = new StringBuilder(
					formatterDayComment_20);
			switch (dayCommentLocal.getMood()) {
			case 1:
				contentBuilder.append(formatterDayComment_21);
				break;
			case 2:
				contentBuilder.append(formatterDayComment_22);
				break;
			case 3:
				contentBuilder.append(formatterDayComment_23);
				break;
			default:
				break;
			}

			switch (dayCommentLocal.getDinner()) {
			case 1:
				contentBuilder.append("，").append(formatterDayComment_24);
				break;
			case 2:
				contentBuilder.append("，").append(formatterDayComment_25);
				break;
			case 3:
				contentBuilder.append("，").append(formatterDayComment_26);
				break;
			default:
				break;
			}

			switch (dayCommentLocal.getWater()) {
			case 1:
				contentBuilder.append("，").append(formatterDayComment_27);
				break;
			case 2:
				contentBuilder.append("，").append(formatterDayComment_28);
				break;
			case 3:
				contentBuilder.append("，").append(formatterDayComment_29);
				break;
			default:
				break;
			}

			switch (dayCommentLocal.getSleep()) {
			case 1:
				contentBuilder.append("，").append(formatterDayComment_30);
				break;
			case 2:
				contentBuilder.append("，").append(formatterDayComment_31);
				break;
			case 3:
				contentBuilder.append("，").append(formatterDayComment_32);
				break;
			default:
				break;
			}

			// tw has fragments only for values 1 and 2.
			switch (dayCommentLocal.getTw()) {
			case 1:
				contentBuilder.append("，").append(formatterDayComment_33);
				break;
			case 2:
				contentBuilder.append("，").append(formatterDayComment_34);
				break;
			default:
				break;

			}

			// The shit fragment is the only one that ends the sentence with "。"; if it has no
			// case, the text ends without it.
			switch (dayCommentLocal.getShit()) {
			case 1:
				if (contentBuilder != null) {
					contentBuilder.append("，").append(formatterDayComment_35)
							.append("。");
				}
				break;
			case 2:
				if (contentBuilder != null) {
					contentBuilder.append("，").append(formatterDayComment_36)
							.append("。");
				}
				break;
			case 3:
				if (contentBuilder != null) {
					contentBuilder.append("，").append(formatterDayComment_37)
							.append("。");
				}
				break;
			default:
				break;
			}

			netParams.put("token", AppContext.token);
			netParams.put("userid", AppContext.teacherid);
			netParams.put("school_id", AppContext.school_id);
			netParams.put("content", new String(contentBuilder));
			// The teacher's own text goes as "info", as DayCommentActivity sends it.
			netParams.put("info", dayCommentLocal.getTea_info());
			netParams.put("class_id", dayCommentLocal.getClass_id());
			// Integer division by 1000 drops the last three digits of inputtime. For example
			// 1500000000123 becomes 1500000000.
			netParams.put("time", Long.toString(dayCommentLocal.getInputtime() / 1000));
			
			String[] results = NetUtils.post2(activity, URLs.addTodayInfo2Url, netParams);
			android.os.Message msg = new android.os.Message();
			msg.arg1 = 0;
			// Only the "IM_000" status goes on to parse the body. A responseStatus of 1001 in the
			// first data element counts as success: the draft is marked in the database with value
			// 1, and the draft object is sent to the handler.
			if ("IM_000".equals(results[0])) {
				try {
					JSONObject jsonObject = new JSONObject(results[1]);
					JSONArray arraydata = jsonObject.optJSONArray("data");

					if (arraydata.getJSONObject(0).optInt("responseStatus") == 1001) {
						LogUtils.e(TAG, "成功=====>" + dayCommentLocal.getBabynames());
						DayCommentDAO.getInstance().update(dayCommentLocal.get_id(), 1);
						msg.arg1 = SEND_STATUS_SUCCESS;
						msg.obj = dayCommentLocal;
					} else {
						LogUtils.e(TAG, "重复=====>" + dayCommentLocal.getBabynames());
						// A rejected send appends the server's responseMsg to "err". Network or
						// parse failures append the baby names. Entries are separated by commas.
						if (errorMap.get("err").length() > 0) {
							errorMap.get("err").append(",");
						}
						errorMap.get("err").append(arraydata.getJSONObject(0).getString("responseMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d(TAG, "解析失败=====>" + dayCommentLocal.getBabynames());
					if (errorMap.get("err") != null) {
						if (errorMap.get("err").length() > 0) {
							errorMap.get("err").append(",");
						}
						errorMap.get("err").append(dayCommentLocal.getBabynames());
					}
				}
			} else {
				LogUtils.d(TAG, "失败=====>" + dayCommentLocal.getBabynames());
				if (errorMap.get("err") != null) {
					if (errorMap.get("err").length() > 0) {
						errorMap.get("err").append(",");
					}
					errorMap.get("err").append(dayCommentLocal.getBabynames());
				}
			}
			// A message is sent for every outcome, success or not, so the batch-end check in
			// sendHandler is reached even when the last draft fails.
			msg.what = index;
			sendHandler.sendMessage(msg);
		}
	}
}
