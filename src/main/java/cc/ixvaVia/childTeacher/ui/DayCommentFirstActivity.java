/*
 * Hosts the two daily-comment tabs, drafts and history, switched by a radio group. Each tab's
 * fragment is created on its first selection and cached in mFragmentMap under key 0 (drafts) or 1
 * (history). switchContent hides the current fragment and adds or shows the next one. The title
 * bar's right button depends on the tab: on drafts it opens DayCommentActivity for a result, which
 * is passed on to the drafts fragment; on history it asks that fragment to switch class. fillData
 * checks the first tab, which depends on the radio listener already being set so the drafts
 * fragment is shown.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;

/**
 * @description 每日点评TAB
 *
 */
public class DayCommentFirstActivity extends BaseActivity {

	private Button btn_right;
	private RadioButton rb1,rb2;
	/**
	 * Id of the selected radio button; it stays 0 until the first selection, so a right-button
	 * click before then takes the history branch.
	 */
	private int checkedId;
	private Fragment mContent;
	private SparseArray<Fragment> mFragmentMap = new SparseArray<Fragment>();

	@Override
	public void onDestroy() {
		mFragmentMap.clear();
		mFragmentMap = null;
		mContent = null;
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_daycomment_first);
		btn_right = (Button) findViewById(R.id.view_title_bar_right_button);
		rb1 = (RadioButton) findViewById(R.id.daycomment_first_rb1);
		rb2 = (RadioButton) findViewById(R.id.daycomment_first_rb2);
	}

	/**
	 * The default branch is the history tab. The class-switch button appears only when there are
	 * at least two classes; INVISIBLE keeps its space in the title bar.
	 */
	private void checkRightButton() {
		switch (checkedId) {
		case R.id.daycomment_first_rb1:
			btn_right.setText(null);
			btn_right.setBackgroundResource(R.drawable.selector_daycomment_drafts_right);
			btn_right.setVisibility(View.VISIBLE);
			break;
		default:
			if (AppContext.classInfos != null && AppContext.classInfos.size() > 1) {
				btn_right.setText(null);
				btn_right.setBackgroundResource(R.drawable.selector_btn_xiala);
				btn_right.setVisibility(View.VISIBLE);
			} else {
				btn_right.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		btn_right.setOnClickListener(this);
		RadioGroup rg = (RadioGroup) findViewById(R.id.daycomment_first_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				DayCommentFirstActivity.this.checkedId = checkedId;
				Fragment to = null;
				switch (checkedId) {
				case R.id.daycomment_first_rb1:
					rb1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.left));
					rb2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.right));
					to = mFragmentMap.get(0);
					if (to == null) {
						to = new DayCommentDraftsFragment();
						mFragmentMap.put(0, to);
					}
					break;
				case R.id.daycomment_first_rb2:
					rb1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.left2));
					rb2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.right2));
					to = mFragmentMap.get(1);
					if (to == null) {
						to = new DayCommentHistoryFragment();
						mFragmentMap.put(1, to);
					}
					break;
				}
				// An unknown id leaves to null, so neither the content nor the button changes.
				if (to != null) {
					switchContent(mContent, to);
					checkRightButton();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.view_title_bar_right_button:
			if (checkedId == R.id.daycomment_first_rb1) {
				Intent intent = new Intent(this, DayCommentActivity.class);
				// The result comes back through onActivityResult to the drafts fragment.
				startActivityForResult(intent, 407);
			} else {
				if (mFragmentMap.get(1) != null) {
					((DayCommentHistoryFragment) mFragmentMap.get(1)).switchClass();
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the drafts fragment, whatever its request code.
		if (mFragmentMap.get(0) != null) {
			mFragmentMap.get(0).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		rb1.setChecked(true);
	}

	/**
	 * 加载页面
	 * 
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Reselecting the shown fragment does nothing. On the first call from is null, so the
		// fragment is just added. Hidden fragments stay added and keep their state.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				if (from != null) {
					transaction.hide(from).add(R.id.daycomment_first_fl, to).commit();
				} else {
					transaction.add(R.id.daycomment_first_fl, to).commit();
				}
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}
}
