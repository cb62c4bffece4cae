package cc.ixvaVia.childTeacher.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 界面小工具
 */
public class AppUtils {

	/**
	 * 输入框的清除按钮：输入框有焦点且有内容时显示，点击清空输入框；extraWatcher 不为空时一并接收文字变化
	 */
	public static void activeEditTextClearViewuList(final EditText editText, final ImageView clearView,
			final TextWatcher extraWatcher) {
		clearView.setVisibility(View.INVISIBLE);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				editText.requestFocus();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (extraWatcher != null) {
					extraWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (extraWatcher != null) {
					extraWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				update(editText, clearView);
				if (extraWatcher != null) {
					extraWatcher.afterTextChanged(s);
				}
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				update(editText, clearView);
			}
		});
	}

	private static void update(EditText editText, ImageView clearView) {
		boolean show = editText.hasFocus() && editText.getText().length() > 0;
		clearView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
