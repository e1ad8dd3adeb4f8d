/*
 * Turns a list of City entries into one-line text rows for the hospital search screen. Each row is
 * sized once, when it is inflated, and keeps its text view in a ViewHolder tag. Recycled rows only
 * get their city name rebound.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.HosSearchActivity;
import com.vellalia.patient.entity.City;

import java.util.List;

/**
 * @desc 医院搜索 城市热点搜索
 */
public class CityListAdapter extends BaseAdapter {

	private final static String TAG = "SearchAdapter";

	// 子类的上下文
	private HosSearchActivity activity;
	// 城市数据源
	private List<City> citys;
	// 布局转换器
	private LayoutInflater inflater;

	public CityListAdapter(HosSearchActivity activity,
			List<City> citys) {

		this.citys = citys;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for any.
		return citys != null ? citys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return citys != null ? citys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param position
	 *            数据源的下标
	 * @param convertView
	 *            子项的视图
	 * @param parent
	 *            所属的listView
	 * @return convertView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city, null);
			viewHolder = new ViewHolder();
			
			// AbsListView.LayoutParams are used because the inflated view sits directly in the
			// list, here at a height of sizeToWin(80).
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, activity.sizeToWin(80));
			convertView.setLayoutParams(lp_convertView);

			viewHolder.item_textView_city = (TextView) convertView
					.findViewById(R.id.item_textView_city);
			// Only left padding is set, which indents the name and leaves the other sides at zero.
			viewHolder.item_textView_city
					.setPadding(activity.sizeToWin(20), 0, 0, 0);
			viewHolder.item_textView_city.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(30));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The name is set on every call, so a recycled row never keeps an earlier city.
		viewHolder.item_textView_city.setText(citys.get(position).getCity());

		return convertView;
	}

	class ViewHolder {

		public TextView item_textView_city;
	}

}
