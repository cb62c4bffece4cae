/*
 * Loads one day's courses for the logged-in teacher on a BaseTask and reports back through the
 * event bus with CourseListEvents. The background step posts a data event, with the parsed list or
 * with a null result and an error message; onPostExecute then posts a finished event carrying that
 * message. With no token the request is skipped and only the finished event is posted, carrying a
 * login message. Every post is skipped once the model is recycled.
 */
package cc.ixvaVia.childTeacher.business.course;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.help.JsonHelper;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.model.AbstractModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListModel extends AbstractModel {

    public CourseListModel() {
    }

    /**
     * dateTime is in Unix seconds; a value of 0 or less leaves stime out of the request.
     */
    public void query(final long dateTime) {
        new BaseTask<Void, Void, String>() {
            private String errorMsg = null;

            @Override
            protected String doInBackground(Void... params) {
                if (AppContext.token == null) {
                    if (AppContext.getInstance() != null) errorMsg = AppContext.getInstance().getString(R.string
                            .t_login_msg_1);
                } else {
                    Map<String, String> netParams = new HashMap<String, String>();
                    netParams.put("token", AppContext.token);
                    netParams.put("tid", AppContext.userid);
                    if (dateTime > 0) netParams.put("stime", Long.toString(dateTime));

                    // results[0] is a status code and results[1] the data or message text.
                    String[] results = NetUtils.post(URLs.courseListUrl, netParams, true);

                    if ("IM_000".equals(results[0])) {//成功
                        List<Course> result = JsonHelper.parseDataToList(results[1], Course.class);

                        // Checked after parsing so a model recycled during the request posts
                        // nothing.
                        if (CourseListModel.this.isRecycled()) return errorMsg;

                        CourseListEvent event = new CourseListEvent();
                        event.result = result;
                        EventBus.getDefault().post(event);
                    } else { //失败
                        if (CourseListModel.this.isRecycled()) return errorMsg;

                        CourseListEvent event = new CourseListEvent();
                        event.result = null;
                        // For any other code the server's text is passed on as is; IM_001 is
                        // replaced by a local message.
                        if (!"IM_001".equals(results[0])) {
                            errorMsg = results[1];
                        } else {
                            AppContext appContext = AppContext.getInstance();
                            if (appContext != null) errorMsg = appContext.getString(R.string.t_course_msg_1);
                        }

                        event.errorMsg = errorMsg;
                        EventBus.getDefault().post(event);
                    }
                }
                // The returned message reaches onPostExecute and becomes the finished event's
                // errorMsg.
                return errorMsg;
            }

            @Override
            protected void onPostExecute(String result) {
                if (CourseListModel.this.isRecycled()) return;
                CourseListEvent event = new CourseListEvent();
                event.isFinished = true;
                event.errorMsg = result;
                EventBus.getDefault().post(event);
            }
        }.start();
    }


}
