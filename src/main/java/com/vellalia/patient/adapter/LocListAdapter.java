/*
 * Shows a list of Loc entries, each row giving a country and its code. getView inflates item_loc
 * once for each new row, sizes its parts in proportion to the screen width, and keeps the
 * looked-up views in a ViewHolder stored as the row's tag. Later calls reuse that holder and only
 * rebind the text. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.vellalia.patient.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.Loc;

import java.util.List;

public class LocListAdapter extends BaseAdapter {

	private static final String TAG = "SearchAdapter";
	private LayoutInflater inflater;
	private List<Loc> mLocs;
	private Context context;

	public LocListAdapter(Context context, List<Loc> mLocs) {
		this.mLocs = mLocs;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports no rows, so getView is never asked for a position in it.
		return mLocs != null ? mLocs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLocs != null ? mLocs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// New rows are built and sized once here; a recycled row keeps its sizes and only gets new
		// text below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_loc, null);

			viewHolder = new ViewHolder();

			viewHolder.loc_linear_root = (LinearLayout) convertView
					.findViewById(R.id.loc_linear_root);
			// The context must be an Activity or this cast throws. Sizes scale from a 720-wide
			// design and displayW is a float, so on a 1080-pixel screen the row height is 1080 /
			// 720 * 115 = 172.5, cut to 172 pixels.
			float displayW = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (displayW / 720 * 115));
			viewHolder.loc_linear_root.setLayoutParams(lp);
			viewHolder.loc_linear_root.setPadding(
					(int) (displayW / 720 * 40), 0,
					(int) (displayW / 720 * 40), 0);

			viewHolder.item_textView_loc = (TextView) convertView
					.findViewById(R.id.item_textView_loc);
			viewHolder.item_textView_loc.setPadding(0,
					(int) (displayW / 720 * 56), 0, 0);
			// Text size is given in raw pixels so it follows the same width scaling, e.g. 34
			// becomes 51 px at width 1080.
			viewHolder.item_textView_loc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (displayW / 720 * 34));

			viewHolder.item_textView_locCode = (TextView) convertView
					.findViewById(R.id.item_textView_locCode);
			viewHolder.item_textView_locCode.setPadding(0,
					(int) (displayW / 720 * 56), 0, 0);
			viewHolder.item_textView_locCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (displayW / 720 * 34));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Text is set on every call because a recycled row still shows its previous item.
		viewHolder.item_textView_loc.setText(mLocs.get(position).getCountry());
		viewHolder.item_textView_locCode.setText(mLocs.get(position).getCode());
		return convertView;
	}

	class ViewHolder {
		public TextView item_textView_loc;
		public TextView item_textView_locCode;
		public LinearLayout loc_linear_root;
	}

}
