/*
 * Shows each keyword in the caller's list as a TextView row built in code. The list is read live
 * on every count and bind, and any item at a valid position can be shown.
 */
package com.vellalia.patient.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalia.patient.R;

import java.util.List;

/**
 * 搜索历史列表，直接显示传入的关键字列表（列表改动后notifyDataSetChanged即可刷新）。
 */
public class SearchHistoryListAdapter extends BaseAdapter {

	private Context context;
	private List<String> historys;

	public SearchHistoryListAdapter(Context context, List<String> historys) {
		this.context = context;
		this.historys = historys;
	}

	@Override
	public int getCount() {
		return historys.size();
	}

	@Override
	public Object getItem(int position) {
		return historys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// Each row is created once with 12dp of vertical padding, converted to pixels for the
		// screen density, and 15sp text; a recycled view is reused as a TextView, so only its text
		// is set.
		if (convertView == null) {
			view = new TextView(context);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			view.setPadding(0, pad, 0, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			view.setTextColor(context.getResources().getColor(R.color.tv_black_242424));
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			view = (TextView) convertView;
		}
		// The text is the only per-item state, so rebinding a recycled row needs nothing else.
		view.setText(historys.get(position));
		return view;
	}

}
