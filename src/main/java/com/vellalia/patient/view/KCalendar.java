/*
 * Draws one month as a grid of equal cells, seven columns starting Sunday, and maps taps back to a
 * day. showCalendar computes the offset, day count and row count that onMeasure, onDraw and
 * onTouchEvent all share. Marks are kept in maps keyed by the same yyyy-MM-dd text that dateFormat
 * builds, so each day looks up its own mark. The maps are never cleared, so marks from every call
 * remain.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 单月日历：每周从周日开始，一行七天；标记过的日期在日期下方显示标记文字，
 * 点击某一天回调其行、列和"yyyy-MM-dd"格式的日期。
 */
public class KCalendar extends View {

	private static final int COLUMNS = 7;

	private int year;
	private int month;
	/** 本月1日前的空格数 */
	private int firstOffset;
	private int daysInMonth;
	private int rows;

	private final Map<String, Integer> markTexts = new HashMap<String, Integer>();
	private final Map<String, Integer> markColors = new HashMap<String, Integer>();
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCalendarClickListener onCalendarClickListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		dayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setColor(Color.rgb(0x24, 0x24, 0x24));
		markPaint.setTextAlign(Paint.Align.CENTER);
		Calendar c = Calendar.getInstance();
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/**
	 * 显示某年某月（月份1-12）
	 */
	public void showCalendar(int year, int month) {
		this.year = year;
		this.month = month;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK counts from SUNDAY = 1, so a month starting on Wednesday gives 3.
		firstOffset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Ceiling of cells over 7: a 31-day month starting Saturday gives (6 + 31 + 6) / 7 = 6
		// rows, and a 28-day month starting Sunday gives 4.
		int newRows = (firstOffset + daysInMonth + COLUMNS - 1) / COLUMNS;
		// Relayout only when the row count changes, since height depends on rows; a redraw is
		// always needed.
		if (newRows != rows) {
			rows = newRows;
			requestLayout();
		}
		invalidate();
	}

	/**
	 * 添加日期标记，三个数组一一对应；日期为空或文字id为0的项跳过
	 */
	public void addMarks(Date[] dates, int[] strIds, int[] colorIds) {
		for (int i = 0; i < dates.length; i++) {
			// strIds and colorIds must be at least as long as dates. A date marked again
			// overwrites its earlier text and colour.
			if (dates[i] == null || strIds[i] == 0) {
				continue;
			}
			String key = format.format(dates[i]);
			markTexts.put(key, strIds[i]);
			markColors.put(key, colorIds[i]);
		}
		invalidate();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Asks for square cells, e.g. width 700 with 5 rows gives 500, unless the parent's height
		// spec limits it.
		setMeasuredDimension(width, resolveSize(rows * width / COLUMNS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / (float) COLUMNS;
		float cellH = getHeight() / (float) rows;
		dayPaint.setTextSize(cellH * 0.32f);
		markPaint.setTextSize(cellH * 0.22f);
		for (int day = 1; day <= daysInMonth; day++) {
			// Cell index in row-major order; day 1 with offset 3 is cell 3, in row 0, column 3.
			int cell = firstOffset + day - 1;
			float cx = (cell % COLUMNS + 0.5f) * cellW;
			float top = (cell / COLUMNS) * cellH;
			String key = dateFormat(day);
			Integer textId = markTexts.get(key);
			// An unmarked day is centred lower in its cell; a marked day moves up so its mark fits
			// underneath.
			if (textId == null) {
				canvas.drawText(String.valueOf(day), cx, top + cellH * 0.6f, dayPaint);
			} else {
				canvas.drawText(String.valueOf(day), cx, top + cellH * 0.45f, dayPaint);
				// Stored values are resource ids, resolved on every draw.
				markPaint.setColor(getResources().getColor(markColors.get(key)));
				canvas.drawText(getResources().getString(textId), cx, top + cellH * 0.8f, markPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			if (getWidth() > 0 && getHeight() > 0) {
				// Inverts the drawing grid: day = row * 7 + col - offset + 1, so row 1, col 0 with
				// offset 3 gives day 5.
				int col = (int) (event.getX() * COLUMNS / getWidth());
				int row = (int) (event.getY() * rows / getHeight());
				int day = row * COLUMNS + col - firstOffset + 1;
				// Blank cells before day 1 or after the last day report nothing.
				if (col >= 0 && col < COLUMNS && day >= 1 && day <= daysInMonth
						&& onCalendarClickListener != null) {
					onCalendarClickListener.onCalendarClick(row, col, dateFormat(day));
				}
			}
		}
		// Consuming every event, including the down, is what makes ACTION_UP reach this view.
		return true;
	}

	private String dateFormat(int day) {
		// Same shape as format's pattern, so keys built here match the keys stored by addMarks.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

}
