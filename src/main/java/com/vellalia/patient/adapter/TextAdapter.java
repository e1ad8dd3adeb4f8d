/*
 * Backs a filter-menu list whose rows are TextViews built in code, and tracks one selected index
 * that sets the text color and, in a main list, the row background. A click first stores the
 * selection and redraws the list, then reports the click to the listener, so the listener sees the
 * adapter already updated. setSelectedPositionNoNotify changes the index without a redraw, for
 * callers that refresh the list themselves.
 */
package com.vellalia.patient.adapter;

import android.content.Context;
import android.graphics.Color;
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
 * 筛选菜单的文字列表，记录选中项并高亮。isMain为true时是主列表（灰底，选中项白底），
 * 否则是子列表（白底）；选中项文字为蓝色。
 */
public class TextAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListData;
	private boolean isMain;
	/**
	 * -1 means no row is selected, since no position ever equals it.
	 */
	private int selectedPos = -1;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, List<String> listData, boolean isMain) {
		mContext = context;
		mListData = listData;
		this.isMain = isMain;
	}

	/**
	 * 设置选中项并刷新列表
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中项，不刷新列表
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = new TextView(mContext);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
					mContext.getResources().getDisplayMetrics());
			view.setPadding(pad, pad, pad, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			view = (TextView) convertView;
		}
		view.setText(mListData.get(position));
		// Color and background are recomputed on every bind because a recycled row still carries
		// the previous row's styling.
		boolean selected = position == selectedPos;
		view.setTextColor(mContext.getResources().getColor(
				selected ? R.color.bg_blue : R.color.tv_black_242424));
		if (isMain) {
			view.setBackgroundColor(selected ? Color.WHITE
					: mContext.getResources().getColor(R.color.bg_grey_f6f7f8));
		} else {
			view.setBackgroundColor(Color.WHITE);
		}
		// The listener must be set before any row is clicked, because the handler calls it without
		// a null check.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				mOnItemClickListener.onItemClick(v, position);
			}
		});
		return view;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

}
