/*
 * Keeps the form as parallel arrays indexed by row. EDITTYPES picks the editor, values holds what
 * the row shows, sent holds what is posted, and KEYS and LABELS use the same index. A row tap
 * opens an editor. onActivityResult maps the result code back to a row and fills values and sent.
 * Submit copies sent into the request under KEYS, and SubmitTask posts it, going to LoginActivity
 * on success.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善信息: after registering (or when login answers 1003) the teacher fills in the school
 * profile, one field at a time through PerfectionEditActivity (results 10001-10009 with
 * "edit_content") and the school type through PerfectionChoiceActivity (10003 with "type"), then
 * submits it to PERFECTSCHOOLINFO for review. The account is "phonenumber", or the last login name.
 */
public class Regis_PerfectInformation_Activity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** edittype of each row, in the order shown; the result code of row i is 10001 + i. */
	private static final String[] EDITTYPES = { "SchoolName", "Schooltype", "Schooladdress", "Schoolintroduction",
			"contactperson", "contactphone", "qq", "mechanism", "mechanismdate" };
	/** Form keys sent to PERFECTSCHOOLINFO, parallel to EDITTYPES. */
	private static final String[] KEYS = { "schoolname", "schooltype", "address", "introduction",
			"contactperson", "contactphone", "qq", "mechanism", "mechanismdate" };
	/**
	 * Row titles, parallel to EDITTYPES; all four arrays must keep the same length and order.
	 */
	private static final int[] LABELS = { R.string.screens_school_name, R.string.screens_school_type,
			R.string.screens_school_address, R.string.screens_school_intro, R.string.screens_contact_person,
			R.string.screens_contact_phone, R.string.screens_qq, R.string.screens_mechanism,
			R.string.screens_mechanism_date };

	/**
	 * Taken from the intent, or else from the saved login name; it is null if neither exists.
	 */
	private String phonenumber;
	/** What is shown for each row. */
	private String[] values = new String[EDITTYPES.length];
	/** What is sent for each row: the text, or for the school type its code ("1" or "2"). */
	private String[] sent = new String[EDITTYPES.length];
	private ListView listView;
	private RowAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_list);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_perfect_info);
		Button submit = (Button) findViewById(R.id.view_title_bar_right_button);
		submit.setVisibility(View.VISIBLE);
		submit.setText(R.string.screens_submit);
		listView = (ListView) findViewById(R.id.screens_list);
		adapter = new RowAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		phonenumber = getIntent().getStringExtra("phonenumber");
		if (StringUtils.isEmpty(phonenumber)) {
			phonenumber = new SP(this, "ChildCloudTeacher", 0).getString("LoginUsername", null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Only the school-type row, index 1, opens the choice screen, and it gets no edittype.
		if ("Schooltype".equals(EDITTYPES[position])) {
			intent = new Intent(this, PerfectionChoiceActivity.class);
		} else {
			intent = new Intent(this, PerfectionEditActivity.class);
			intent.putExtra(PerfectionEditActivity.EDITTYPE, EDITTYPES[position]);
		}
		// The row index is passed as the request code, but onActivityResult finds the row from the
		// result code instead.
		startActivityForResult(intent, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 10001 to 10009 map to rows 0 to 8. Anything else, such as a cancelled editor
		// returning no data, is ignored.
		if (data == null || resultCode < 10001 || resultCode > 10009) {
			return;
		}
		// PerfectionChoiceActivity answers 10003, the code of the address too; its "type" tells them apart.
		int row = data.hasExtra("type") ? 1 : resultCode - 10001;
		values[row] = data.getStringExtra("edit_content");
		// The school type shows the chosen text but sends its code; every other row sends what it
		// shows.
		sent[row] = data.hasExtra("type") ? data.getStringExtra("type") : values[row];
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				finish();
				break;
			case R.id.view_title_bar_right_button:
				// Only the school name is required; rows never filled stay null in sent.
				if (StringUtils.isEmpty(sent[0])) {
					ToastUtils.showShortToast(this, R.string.screens_fill_school_name);
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phonenumber);
				for (int i = 0; i < KEYS.length; i++) {
					// Every key in KEYS is put, including those of rows left empty.
					params.put(KEYS[i], sent[i]);
				}
				new SubmitTask().start(params);
				break;
			default:
				break;
		}
	}

	private class RowAdapter extends ArrayAdapter<String> {
		RowAdapter() {
			// The ArrayAdapter over EDITTYPES supplies the count of 9 and recycles two-line rows.
			// getView then overwrites text1 with the label and text2 with the current value.
			super(Regis_PerfectInformation_Activity.this, android.R.layout.simple_list_item_2, android.R.id.text1, EDITTYPES);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(android.R.id.text1)).setText(LABELS[position]);
			((TextView) view.findViewById(android.R.id.text2)).setText(values[position]);
			return view;
		}
	}

	private class SubmitTask extends BaseTask<Map<String, String>, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The load dialog stays up until onPostExecute, which closes it on both outcomes.
			showLoadDialog();
		}

		@Override
		protected String[] doInBackground(Map<String, String>... params) {
			return NetUtils.post(URLs.PERFECTSCHOOLINFO, params[0], true);
		}

		@Override
		protected void onPostExecute(String[] results) {
			super.onPostExecute(results);
			closeLoadDialog();
			// On success the screen moves to login and closes; on failure it stays open and shows
			// the server's message.
			if ("IM_000".equals(results[0])) {
				ToastUtils.showShortToast(Regis_PerfectInformation_Activity.this, R.string.screens_submit_ok);
				startActivity(new Intent(Regis_PerfectInformation_Activity.this, LoginActivity.class));
				finish();
			} else {
				ToastUtils.showShortToast(Regis_PerfectInformation_Activity.this, results[1]);
			}
		}
	}
}
