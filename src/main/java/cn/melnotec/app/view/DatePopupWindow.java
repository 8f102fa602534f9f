/*
 * A bottom popup with three NumberPickers for year, month and day. The constructor parses the
 * starting date, sets the picker ranges and, through updateDays, keeps the number of days in step
 * with the chosen year and month. Confirm writes the formatted date into the TextView and then
 * calls the caller's listener. Cancel only calls the listener; neither button closes the popup
 * itself.
 */
package cn.melnotec.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期选择框：选择年、月、日，点击确定后把日期按"yyyy-MM-dd"写入传入的TextView；
 * 确定和取消都会回调传入的点击监听（由调用方关闭弹框）
 */
public class DatePopupWindow extends PopupWindow {

	/** 可选的最早年份 */
	private static final int MIN_YEAR = 1900;

	private NumberPicker npYear, npMonth, npDay;

	/**
	 * @param context      所在页面
	 * @param itemsOnClick 确定、取消按钮的点击监听
	 * @param tvDate       显示所选日期的TextView
	 * @param date         初始日期，"yyyy-MM-dd"，为空或格式不对时取defaultYear年1月1日
	 * @param defaultYear  默认年份
	 */
	public DatePopupWindow(Activity context, final View.OnClickListener itemsOnClick, final TextView tvDate,
			String date, int defaultYear) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_date, null);
		npYear = (NumberPicker) view.findViewById(R.id.date_picker_year);
		npMonth = (NumberPicker) view.findViewById(R.id.date_picker_month);
		npDay = (NumberPicker) view.findViewById(R.id.date_picker_day);

		int maxYear = Calendar.getInstance().get(Calendar.YEAR);
		int[] ymd = parse(date, defaultYear);
		npYear.setMinValue(MIN_YEAR);
		// The highest year is the current year, raised to the starting year if that is later, so a
		// future starting date can still be selected.
		npYear.setMaxValue(Math.max(maxYear, ymd[0]));
		npYear.setValue(ymd[0]);
		npMonth.setMinValue(1);
		npMonth.setMaxValue(12);
		npMonth.setValue(ymd[1]);
		npDay.setMinValue(1);
		// Runs after year and month are set, because it reads both, and before the day value is
		// set, so that value is checked against the real month length.
		updateDays();
		// Lowers a day the month lacks: "2023-02-30" passes parse and becomes 28.
		npDay.setValue(Math.min(ymd[2], npDay.getMaxValue()));
		// Keeps the pickers' text fields from taking focus, so the soft keyboard does not open.
		npYear.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		npMonth.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		npDay.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// 年、月变化后重新计算当月天数
		NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// If the current day is above the new maximum, setMaxValue lowers it; moving from
				// 31 March to February 2024 gives 29.
				updateDays();
			}
		};
		npYear.setOnValueChangedListener(dayUpdater);
		npMonth.setOnValueChangedListener(dayUpdater);

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The TextView is updated before the listener runs, so the listener can read the
				// chosen date.
				tvDate.setText(getDate());
				if (itemsOnClick != null) {
					itemsOnClick.onClick(v);
				}
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemsOnClick != null) {
					itemsOnClick.onClick(v);
				}
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupWindowAnimation);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 当前选择的日期，"yyyy-MM-dd"
	 */
	private String getDate() {
		// Example: 2024, 3, 5 gives "2024-03-05".
		return String.format(Locale.CHINA, "%04d-%02d-%02d", npYear.getValue(), npMonth.getValue(), npDay.getValue());
	}

	/**
	 * 按所选年、月设置日的最大值
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() removes the current time fields, so only the year and month set here decide the
		// result; Calendar counts months from 0, hence the -1.
		calendar.clear();
		calendar.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		npDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 解析"yyyy-MM-dd"（可带时间），失败时返回defaultYear年1月1日
	 */
	private static int[] parse(String date, int defaultYear) {
		int[] ymd = new int[] { defaultYear, 1, 1 };
		if (date == null) {
			return ymd;
		}
		// Splitting on dash, space or colon lets a value such as "2024-03-05 10:20:00" parse; only
		// the first three parts are used.
		String[] parts = date.trim().split("[- :]");
		try {
			if (parts.length >= 3) {
				int year = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int day = Integer.parseInt(parts[2]);
				// If any part is out of range, all three defaults stay, so parsed and default
				// values never mix.
				if (year >= MIN_YEAR && month >= 1 && month <= 12 && day >= 1 && day <= 31) {
					ymd[0] = year;
					ymd[1] = month;
					ymd[2] = day;
				}
			}
		} catch (NumberFormatException e) {
			// 格式不对时使用默认日期
		}
		return ymd;
	}
}
