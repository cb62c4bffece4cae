/*
 * Sends homework actions to the server (praise, comment add and delete, scoring, list loading) and
 * reports their outcomes to subscribers through HomeworkEvent objects on the default EventBus.
 * Each public method starts a BaseTask whose doInBackground checks AppContext.token, posts form
 * parameters with NetUtils.post and reads the returned array, where element 0 is a status code and
 * element 1 is either data or an error message. On status "IM_000" the delete, comment, score and
 * query tasks post a data event from the background; their onPostExecute then posts a second event
 * marked isFinished that carries the error text, which is null on success. Before posting, each
 * check of isRecycled() stops events once the model has been recycled.
 */
package cc.ixvaVia.childTeacher.business.homework;

import android.text.TextUtils;
import android.util.Log;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.UniversalBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.help.JsonHelper;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.model.AbstractModel;
import com.dorvivio.sdk.model.QUERY_TYPE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业模块
 * 
 */
public class HomeworkModel extends AbstractModel {

	/**
	 * 向服务器发送点赞信息，不需要返回更新消息
	 * 
	 * @param homeid
	 */
	public void addPraise(String homeid) {
		(new BaseTask<Void, Void, String>() {
			// Stays null on success and is returned as the task result; addPraise overrides no
			// onPostExecute, so it posts no event either way.
			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {
				// With no token no request is sent and the result is the localized login message,
				// or null when no AppContext instance exists.
				if (AppContext.token == null) {
					if (null != AppContext.getInstance())
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
				} else {
					// 添加发送
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("userid", AppContext.teacherid);
					netParams.put("homeid", homeid);
					String[] results = NetUtils.post(URLs.setPraiseUrl,
							netParams, true);
					// Any status other than "IM_000" makes results[1] the error text.
					if (!"IM_000".equals(results[0]))
						errorMsg = results[1];
				}
				return errorMsg;
			}
		}).start();
	}

	/**
	 * 向服务器发送删除评论的请求
	 * 
	 * @param homework
	 * @param homeworkComment
	 */
	public void deleteComment(final Homework homework,
			final HomeworkComment homeworkComment) {
		(new BaseTask<Void, Void, String>() {
			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {
				if (AppContext.token == null) {
					if (null != AppContext.getInstance())
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
				} else {
					// 添加发送
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("commid", homeworkComment.id);
					netParams.put("userid", AppContext.teacherid);
					String[] results = NetUtils.post(URLs.delCommentUrl,
							netParams, true);
					// A successful delete produces two events in order: this one with isSuccessed,
					// the comment and the homework, then the isFinished event from onPostExecute
					// with errorMsg null.
					if ("IM_000".equals(results[0])) {
						// Returns before posting so a recycled model gets no event; onPostExecute
						// checks again on its own.
						if (HomeworkModel.this.isRecycled())
							return errorMsg;
						HomeworkEvent event = new HomeworkEvent();
						event.isDeleteComment = true;
						event.isSuccessed = true;
						event.comment = homeworkComment;
						event.homework = homework;
						EventBus.getDefault().post(event);
					} else
						errorMsg = results[1];
				}
				return errorMsg;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs after both success and failure, so subscribers can always end their waiting
				// state.
				if (!HomeworkModel.this.isRecycled()) {
					HomeworkEvent event = new HomeworkEvent();
					event.isDeleteComment = true;
					event.isFinished = true;
					event.errorMsg = result;
					EventBus.getDefault().post(event);
				}
			}
		}).start();
	}

	/**
	 * 向服务器发送评论的请求
	 * 
	 * @param homework
	 * @param comment
	 */
	public void sendComment(final Homework homework, final String comment) {
		(new BaseTask<Void, Void, String>() {
			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {
				if (AppContext.token == null) {
					if (null != AppContext.getInstance())
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
				} else {
					// 添加发送
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("homeid", homework.homeid);
					netParams.put("content", comment);
					netParams.put("userid", AppContext.teacherid);
					// ident_id and to_name are sent as empty strings, with comment_type fixed to
					// "comment".
					netParams.put("ident_id", "");
					netParams.put("comment_type", "comment");
					netParams.put("to_name", "");
					String[] results = NetUtils.post(URLs.homeworkCommentUrl,
							netParams, true);
					if ("IM_000".equals(results[0])) {
						// On success results[1] is parsed into a UniversalBean whose id becomes
						// the new comment's id; if parsing yields null no success event is posted,
						// and errorMsg stays null.
						UniversalBean bean = JsonHelper.parseDataToObject(
								results[1], UniversalBean.class);
						if (bean != null) {
							if (HomeworkModel.this.isRecycled())
								return errorMsg;
							HomeworkEvent event = new HomeworkEvent();
							event.isAddComment = true;
							event.isSuccessed = true;
							// Builds the comment locally from the sent text and the current
							// AppContext user, typed "teacher", so subscribers can show it without
							// reloading.
							HomeworkComment c = new HomeworkComment();
							c.id = bean.id;
							c.info = comment;
							c.type = "teacher";
							c.from_id = AppContext.userid;
							c.from_name = AppContext.username;
							event.comment = c;
							event.homework = homework;
							EventBus.getDefault().post(event);
						}
					} else
						errorMsg = results[1];
				}
				return errorMsg;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!HomeworkModel.this.isRecycled()) {
					HomeworkEvent event = new HomeworkEvent();
					event.isAddComment = true;
					event.isFinished = true;
					event.errorMsg = result;
					EventBus.getDefault().post(event);
				}
			}
		}).start();
	}

	/**
	 * 向服务器发送评分的请求
	 * 
	 * @param homework
	 * @param score
	 * @param remark
	 */
	public void sendScore(final Homework homework, final int score,
			final String remark) {
		(new BaseTask<Void, Void, String>() {
			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {
				if (AppContext.token == null) {
					if (null != AppContext.getInstance())
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
				} else {
					// 添加发送
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("student_id", homework.babyid);
					netParams.put("homeid", homework.homeid);
					// A score of 0 or below is left out, and so is an empty remark; for example
					// score 0 with remark "good" sends only the remark.
					if (score > 0)
						netParams.put("score", Integer.toString(score));
					if (!StringUtils.isEmpty(remark))
						netParams.put("remark", remark);
					Log.e("aaaaaaaaaaaaaaaaaaaaaaaa", URLs.remarkHomeworkUrl);
					String[] results = NetUtils.post(URLs.remarkHomeworkUrl,
							netParams, true);
					if ("IM_000".equals(results[0])) {
						if (HomeworkModel.this.isRecycled())
							return errorMsg;
						HomeworkEvent event = new HomeworkEvent();
						// The caller's Homework object is updated in place under the same
						// conditions used to build the request, so it matches what was sent.
						if (score > 0)
							homework.score = score;
						if (!StringUtils.isEmpty(remark))
							homework.remark = remark;
						event.homework = homework;
						event.isScore = true;
						event.isSuccessed = true;
						EventBus.getDefault().post(event);
					} else
						errorMsg = results[1];
				}
				return errorMsg;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!HomeworkModel.this.isRecycled()) {
					HomeworkEvent event = new HomeworkEvent();
					event.isScore = true;
					event.isFinished = true;
					event.errorMsg = result;
					EventBus.getDefault().post(event);
				}
			}
		}).start();
	}

	/**
	 * 向服务器发送作业读取请求
	 * 
	 * @param homeworkId
	 * @param lastInputtime
	 */
	public void query(final String homeworkId, final String lastInputtime) {
		(new BaseTask<Void, Void, String>() {
			// Kept as task fields so onPostExecute can read the isNull flag set in the background.
			private String errorMsg;

			private boolean isNull;

			@Override
			protected String doInBackground(Void... params) {
				if (AppContext.token == null) {
					if (null != AppContext.getInstance())
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
				} else {
					// 添加发送
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("userid", AppContext.teacherid);
					netParams.put("homeworkid", homeworkId);
					netParams.put("school_id", AppContext.school_id);
					// A non-empty lastInputtime requests older items with rtype "old" and rt set
					// to it, and the events are marked LOAD_MORE; otherwise they are FIRST_LOAD.
					if (!TextUtils.isEmpty(lastInputtime)) {
						netParams.put("rtype", "old");
						netParams.put("rt", lastInputtime);
					}
					Log.e("aaaaaaaaaaaaaaaaaaaaa",
							"results  :   " + URLs.getHomeworkUrl);
					String[] results = NetUtils.post(URLs.getHomeworkUrl,
							netParams, false);
					Log.e("aaaaaaaaaaaaaaaaaaaaa", "results  :   " + results[0]);
					// Three outcomes follow: "IM_000" parses a list, "IM_001" gives no error and
					// no list event, and any other code sets isNull and uses results[1] as the
					// error.
					if ("IM_000".equals(results[0])) {
						try {
							List<Homework> list = JsonHelper
									.parseDataToList(results[1],
											Homework.class);
							Log.e("aaaaaaaaaaaaaaaaaaaaa", "11111111111111111");
							// A null or empty list posts no data event, so only the finishing
							// event arrives.
							if (list != null && list.size() > 0) {
								Log.e("aaaaaaaaaaaaaaaaaaaaa",
										"333333333333333333");
								HomeworkEvent event = new HomeworkEvent();
								event.isQuery = true;
								if (!TextUtils.isEmpty(lastInputtime))
									event.queryType = QUERY_TYPE.LOAD_MORE;
								else {
									event.queryType = QUERY_TYPE.FIRST_LOAD;
								}
								event.homeworks = list;
								if (HomeworkModel.this.isRecycled())
									return errorMsg;
								EventBus.getDefault().post(event);
							}
						} catch (Exception e) {
							Log.e("aaaaaaaaaaaaaaaaaaaaa", "222222222222222");
							e.printStackTrace();
							if (null != AppContext.getInstance())
								errorMsg = AppContext.getInstance().getString(
										R.string.t_net_msg10);
						}
					} else if ("IM_001".equals(results[0])) {
						errorMsg = null;
					} else {
						isNull = true;
						errorMsg = results[1];
					}
				}
				return errorMsg;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!HomeworkModel.this.isRecycled()) {
					HomeworkEvent event = new HomeworkEvent();
					event.isQuery = true;
					// True only for status codes other than "IM_000" and "IM_001".
					event.isNull = isNull;
					if (!TextUtils.isEmpty(lastInputtime))
						event.queryType = QUERY_TYPE.LOAD_MORE;
					else {
						event.queryType = QUERY_TYPE.FIRST_LOAD;
					}
					event.isFinished = true;
					event.errorMsg = result;
					EventBus.getDefault().post(event);
				}
			}
		}).start();
	}
}
