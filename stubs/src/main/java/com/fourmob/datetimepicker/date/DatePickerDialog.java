/*
 * Small working replacement of the DateTimePicker library (com.fourmob.datetimepicker), written
 * for this app: a support-v4 DialogFragment showing the platform date picker, limited to the year
 * range, that hands the picked date (month 0-based) to the caller's OnDateSetListener and gives a
 * short vibration when vibrate is on.
 */
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Keeps the date, vibrate flag and year range in the fragment arguments; onCreateDialog builds the
 * platform dialog from them, limited to 1 January of the first year through 31 December of the
 * last once setYearRange was called, and onDateSet vibrates 5 ms if set, then calls the listener.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_MIN_YEAR = "min_year";
	private static final String KEY_MAX_YEAR = "max_year";

	private OnDateSetListener mCallBack;

	public DatePickerDialog() {
		setArguments(new Bundle());
	}

	public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day,
			boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mCallBack = onDateSetListener;
		Bundle args = dialog.getArguments();
		args.putInt(KEY_YEAR, year);
		args.putInt(KEY_MONTH, month);
		args.putInt(KEY_DAY, day);
		args.putBoolean(KEY_VIBRATE, vibrate);
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		getArguments().putBoolean(KEY_VIBRATE, vibrate);
	}

	public void setYearRange(int minYear, int maxYear) {
		getArguments().putInt(KEY_MIN_YEAR, minYear);
		getArguments().putInt(KEY_MAX_YEAR, maxYear);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this,
				args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
		DatePicker picker = dialog.getDatePicker();
		if (args.containsKey(KEY_MIN_YEAR)) {
			Calendar min = Calendar.getInstance();
			min.clear();
			min.set(args.getInt(KEY_MIN_YEAR), Calendar.JANUARY, 1);
			Calendar max = Calendar.getInstance();
			max.clear();
			max.set(args.getInt(KEY_MAX_YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
			picker.setMinDate(min.getTimeInMillis());
			picker.setMaxDate(max.getTimeInMillis());
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (getArguments().getBoolean(KEY_VIBRATE)) {
			Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(5);
			}
		}
		if (mCallBack != null) {
			mCallBack.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}
}
