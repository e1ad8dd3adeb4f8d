/*
 * Turns a list of Records into rows that show a title, a date and a signed amount. Each row's
 * views are found and sized once, when it is inflated, and kept in a ViewHolder stored as the
 * row's tag. Recycled rows only get their text and colour rebound. A record whose flag is true
 * shows "+ " in blue, and any other shows "- " in red.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.user.UserAccountActivity;
import com.vellalia.patient.entity.Records;

import java.util.List;

/**
 * @desc 用户账户
 */
public class AccountInfoAdapter extends BaseAdapter {

	private final static String TAG = "SearchAdapter";
	//子类的上下文
	private UserAccountActivity activity;
	// 数据源
	private List<Records> wallets;
	// 布局转换器
	private LayoutInflater inflater;

	public AccountInfoAdapter(UserAccountActivity activity,
			List<Records> wallets) {

		this.wallets = wallets;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested.
		return wallets != null ? wallets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return wallets != null ? wallets.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list order changes.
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
			convertView = inflater.inflate(R.layout.item_money, null);
			viewHolder = new ViewHolder();

			viewHolder.item_linear_moneyRoot = (LinearLayout) convertView
					.findViewById(R.id.item_linear_moneyRoot);

			// Row height is sizeToWin(100), set only when the row is first inflated.
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, activity.sizeToWin(100));
			viewHolder.item_linear_moneyRoot.setLayoutParams(lp_convertView);

			viewHolder.item_textView_moneyTitle = (TextView) convertView
					.findViewById(R.id.item_textView_moneyTitle);
			viewHolder.item_textView_moneyTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));

			viewHolder.item_textView_moneyDate = (TextView) convertView
					.findViewById(R.id.item_textView_moneyDate);
			viewHolder.item_textView_moneyDate.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));

			viewHolder.item_textView_moneyPrice = (TextView) convertView
					.findViewById(R.id.item_textView_moneyPrice);
			viewHolder.item_textView_moneyPrice.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));
			viewHolder.item_textView_moneyPrice.setPadding(0, 0,
					activity.sizeToWin(50), 0);

			convertView.setTag(viewHolder);
		} else {
			// Recycled row: the holder from the tag already has its sizes and padding applied.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String title = wallets.get(position).getTitle();
		String date = wallets.get(position).getDate();
		// The price goes through double, so a BigDecimal of 12.50 shows as "12.5" and 100 shows as
		// "100.0".
		String price = wallets.get(position).getPrice().doubleValue() + "";
		boolean flag = wallets.get(position).isFlag();

		viewHolder.item_textView_moneyTitle.setText(title);
		viewHolder.item_textView_moneyDate.setText(date);
		// For example flag true and price 12.5 give "+ 12.5"; flag false gives "- 12.5".
		viewHolder.item_textView_moneyPrice.setText((flag ? "+ " : "- ")
				+ price);
		// Both branches set a colour, since a recycled row would otherwise keep the previous
		// record's colour.
		if (wallets.get(position).isFlag()) {
			viewHolder.item_textView_moneyPrice.setTextColor(activity.getResources().getColor(R.color.bg_blue));
		} else {
			viewHolder.item_textView_moneyPrice.setTextColor(activity.getResources().getColor(R.color.tv_red_fa715f));
		}

		return convertView;
	}

	class ViewHolder {

		public LinearLayout item_linear_moneyRoot;
		public TextView item_textView_moneyTitle;
		public TextView item_textView_moneyDate;
		public TextView item_textView_moneyPrice;
	}

}
