/*
 * Offers a single-choice sort-order list built like the city filter. It inflates the same city
 * layout and fills a TextAdapter from the given strings with row 0 highlighted. A click updates
 * the tab text and reports the choice to OnSelectListener.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vellalia.patient.R;
import com.vellalia.patient.adapter.TextAdapter;

import java.util.List;

/**
 * 排序列表封装类
 * 
 */
public class SortListFilterView extends RelativeLayout implements
		ExpandTabView.ViewBaseAction {

	private OnSelectListener mOnSelectListener;
	private OnButtonClickListener mButtonClickListener;
	private List<String> data;
	/**
	 * Tab label until a row is clicked, independent of the row highlighted at start.
	 */
	private String showText = "降序";

	private ListView mListView;
	private int sort;

	public SortListFilterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SortListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only this constructor supplies data; the layout-inflation constructors leave it null.
	 */
	public SortListFilterView(Context context, List<String> data) {
		super(context);
		this.data = data;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_screen_list_city, this, true);
		mListView = (ListView) findViewById(R.id.screen_listView_list);
		TextAdapter listViewAdapter = new TextAdapter(context, data, true);
		listViewAdapter.setSelectedPositionNoNotify(0);
		mListView.setAdapter(listViewAdapter);
		listViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Clicks at or past data.size() are dropped without a callback.
				if (position < data.size()) {
					showText = data.get(position);
					mOnSelectListener.getValue(showText, position);
				}
			}
		});
	}

	/**
	 * Both ExpandTabView hooks are empty; opening or closing the tab leaves the list state as it
	 * is.
	 */
	@Override
	public void showMenu() {

	}

	@Override
	public void hideMenu() {

	}

	public String getShowText() {
		// Returns the label of the last clicked row, or the default label.
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public void setOnButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		mButtonClickListener = onButtonClickListener;

	}

	public interface OnSelectListener {
		public void getValue(String showText, int position);

	}

	public interface OnButtonClickListener {
		public void getValue(String showText, int position);

	}

}
