/*
 * Fills a list of parent messages, showing for each the avatar, the title with a relationship
 * line, the text, the formatted time and a status icon. Rows whose workshop field is not "1" get a
 * tappable icon that starts ParentMsgTask. That task posts the teacher token and the message id to
 * URLs.replyMessageUrl and reads responseStatus from the reply. When it finishes it writes "1" or
 * "-1" into the bean, updates the icon if the view still shows that bean, and sends what 1 or -1
 * to the Handler given to the constructor.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ParentMessageBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.NetUtil;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 消息中心的家长消息记录的listview适配器
 * 
 */
public class MessageHistoryAdapter extends BaseAdapter {

	/**
	 * Shared by reference with the caller; getView reads it, and ParentMsgTask writes the workshop
	 * field of its beans.
	 */
	private List<ParentMessageBean> data;
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder;
	/**
	 * Receives what 1 after a successful reply request and what -1 after a failed one.
	 */
	private Handler mHandler;
	private Activity context;

	public MessageHistoryAdapter(Activity context, Handler mhHandler,
			List<ParentMessageBean> data) {
		this.mHandler = mhHandler;
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A view is inflated only when none is recycled; otherwise the ViewHolder kept in its tag
		// is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.message_history_listitem, null);
			viewHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.msg_history_listitem_photo);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.msg_history_listitem_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.msg_history_listitem_content);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.msg_history_listitem_date);
			viewHolder.iv_tag = (ImageView) convertView
					.findViewById(R.id.msg_history_listitem_tag);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A non-empty thumbnail loads through the shared image loader with an _upt query value
		// built from the uri itself; an empty one shows the default avatar.
		String uri = data.get(position).getThumb();
		if (!StringUtils.isEmpty(uri)) {
			AppContext.imageLoader.displayImage(uri + "?_upt="
					+ StringUtils.makeToUpyunKey(uri), viewHolder.iv_photo,
					AppContext.options_icon);
		} else {
			viewHolder.iv_photo.setImageResource(R.drawable.avatar_default_big);
		}

		// Concatenating with an empty string turns a null title into the text null, so the
		// fallback below applies only to an empty title.
		String name = data.get(position).getTitle() + "";
		if (!StringUtils.isEmpty(name)) {
			// The impact code appends a second line naming the relationship. For example, impact 2
			// with title Lily gives Lily, a line break, then the mother string. Codes outside 0 to
			// 6 add nothing.
			int impact = Integer.valueOf(data.get(position).getImpact()); // 影响关系
			switch (impact) {
			case 0:
				name += "\n" + context.getString(R.string.other);
				break;
			case 1:
				name += "\n" + context.getString(R.string.father);
				break;
			case 2:
				name += "\n" + context.getString(R.string.mother);
				break;
			case 3:
				name += "\n" + context.getString(R.string.yeye);
				break;
			case 4:
				name += "\n" + context.getString(R.string.nainai);
				break;
			case 5:
				name += "\n" + context.getString(R.string.waipo);
				break;
			case 6:
				name += "\n" + context.getString(R.string.waigong);
				break;
			}
		} else {
			name = "宝贝";
		}
		viewHolder.tv_name.setText(name);

		viewHolder.tv_content.setText(data.get(position).getText());

		// As with the title, a null time becomes the text null and is still passed to the
		// formatter; only an empty value blanks the date.
		String date = data.get(position).getInputtime() + "";
		if (!StringUtils.isEmpty(date)) {
			viewHolder.tv_date.setText(DateTimeUtil
					.parseTimestampToDateTime(date));
		} else {
			viewHolder.tv_date.setText("");
		}

		// The bean is stored on the tag view so a finishing ParentMsgTask can check whether this
		// view still shows the same message after recycling.
		viewHolder.iv_tag.setTag(data.get(position));
		// Only workshop "1" counts as done. Any other value, including the "-1" written after a
		// failed request, shows the unread button and stays tappable, so the request can be
		// retried.
		if (!data.get(position).getWorkshop().equals("1")) {
			viewHolder.iv_tag.setImageResource(R.drawable.n0_noreadbtn);
			viewHolder.iv_tag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network no request is made and only a toast is shown.
					if (NetUtil.checkNet(context)) {
						ParentMsgTask task = new ParentMsgTask(context,
								data.get(position));
						task.tagView = (ImageView) v;
						task.execute();
					} else {
						Toast.makeText(context, R.string.netfail,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			viewHolder.iv_tag.setImageResource(R.drawable.n0_messagesuccess);
			// Clear any listener a recycled view may have carried over from an unread row.
			viewHolder.iv_tag.setOnClickListener(null);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_photo;
		TextView tv_name;
		TextView tv_content;
		TextView tv_date;
		ImageView iv_tag;
	}

	private int colorBlue = 0xFF56D6ED;
	private int colorGreen = 0xFF93D513;
	private int colorOrange = 0xFFF69F1D;

	/**
	 * Non-static so onPostExecute can reach the adapter's mHandler; the caller sets tagView after
	 * construction and before execute.
	 */
	public class ParentMsgTask extends AsyncTask<Void, Void, Boolean> {

		private Context context;
		private ParentMessageBean parentMessageBean;
		private ImageView tagView;

		public ParentMsgTask(Context context, ParentMessageBean parentMessageBean) {
			this.context = context;
			this.parentMessageBean = parentMessageBean;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A new client is built for each request and shut down in the finally block, which
			// runs on every return path below.
			HttpPost httppost = new HttpPost(URLs.replyMessageUrl);
			HttpClient httpClient = new DefaultHttpClient();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", Constants.teacher
					.getToken()));
			params.add(new BasicNameValuePair("id", parentMessageBean.getId()));

			try {
				HttpEntity entity;
				HttpResponse response;

				entity = new UrlEncodedFormEntity(params, "utf-8");
				httppost.setEntity(entity);

				// Allows 10 seconds to connect and 60 seconds to wait for data.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
				response = httpClient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String json = EntityUtils.toString(response.getEntity());
					// Keeps only the text between the first colon and the last closing brace,
					// which unwraps the outer key's value: {"data":{"responseStatus":1001}}
					// becomes {"responseStatus":1001}. A body with no closing brace makes
					// substring throw, and that is caught and reported as failure.
					json = json.substring(json.indexOf(":") + 1,
							json.lastIndexOf("}"));
					try {
						// An array payload is not inspected and falls through to the final false.
						// For an object, status 1001 means success, and 1002 or any other value
						// means failure. Appending an empty string makes the comparison work
						// whether the status parses as a number or a string.
						if (!json.startsWith("[") || !json.endsWith("]")) {

							JSONObject returnObjData = (JSONObject) JSONValue
									.parse(json);
							if ((returnObjData.get("responseStatus") + "")
									.equals("1002")) {
								return false;
							} else if ((returnObjData.get("responseStatus") + "")
									.equals("1001")) {
								return true;
							}
						}
					} catch (java.lang.StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						return false;
					}
				} else {
					return false;
				}
			} catch (java.lang.StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Runs on the UI thread. The bean is updated whatever the row now shows, so the next
			// getView reflects the outcome. The icon changes only if tagView's tag is still this
			// same bean. A failed message shows the fail icon now but the unread button once
			// rebound, since only "1" counts as done.
			if (result) {
				parentMessageBean.setWorkshop("1");
				if (tagView != null && tagView.getTag() == parentMessageBean)
					tagView.setImageResource(R.drawable.n0_messagesuccess);
				mHandler.sendEmptyMessage(1);
			} else {
				parentMessageBean.setWorkshop("-1");
				if (tagView != null && tagView.getTag() == parentMessageBean)
					tagView.setImageResource(R.drawable.n0_messagefail);
				mHandler.sendEmptyMessage(-1);
			}
			super.onPostExecute(result);
		}
	}
}
