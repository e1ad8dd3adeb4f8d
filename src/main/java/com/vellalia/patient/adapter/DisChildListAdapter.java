/*
 * Lists disease entries in a ListView grouped by an index character: each row shows the disease
 * name and, only when its character differs from the row above, an index header. Views are
 * recycled through a ViewHolder kept in the row tag, with sizes applied once at inflate time,
 * while header visibility and row height are reset on every getView because a recycled row may
 * arrive in either state.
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
import com.vellalia.patient.activity.main.DisSearchActivity;
import com.vellalia.patient.entity.DiseaseChild;

import java.util.List;

/**
 * 第二級搜索及檢查科室
 * */

public class DisChildListAdapter extends BaseAdapter
{
	private static final String TAG = "DisChildListAdapter";
	private List<DiseaseChild> diseaseChilds;
	private DisSearchActivity activity;
	private LayoutInflater inflater;

	public DisChildListAdapter(DisSearchActivity activity, List<DiseaseChild> diseaseChilds)
	{
		this.diseaseChilds = diseaseChilds;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount()
	{
		// A null list yields zero rows.
		return diseaseChilds != null ? diseaseChilds.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return diseaseChilds != null ? diseaseChilds.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		// Sizes and padding are applied only on first inflate; reused views already carry them.
		if (convertView == null)
		{
			// With a null parent the root gets no layout params from the XML, which is why
			// setLayoutParams is called below on every pass.
			convertView = inflater.inflate(R.layout.item_dis_dep, null);
			viewHolder = new ViewHolder();
			viewHolder.item_textView_disIndex = (TextView) convertView.findViewById(R.id.item_textView_disIndex);
			LinearLayout.LayoutParams lp_item_textView_disIndex = (LinearLayout.LayoutParams) viewHolder.item_textView_disIndex.getLayoutParams();
			lp_item_textView_disIndex.height = activity.sizeToWin(40);
			viewHolder.item_textView_disIndex.setPadding(activity.sizeToWin(20), 0, 0, 0);
			viewHolder.item_textView_disIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(24));

			viewHolder.item_textView_disDep = (TextView) convertView.findViewById(R.id.item_textView_disDep);
			LinearLayout.LayoutParams lp_item_textView_disDep = (LinearLayout.LayoutParams) viewHolder.item_textView_disDep.getLayoutParams();
			lp_item_textView_disDep.height = activity.sizeToWin(90);
			viewHolder.item_textView_disDep.setPadding(activity.sizeToWin(20), 0, 0, 0);
			viewHolder.item_textView_disDep.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(30));
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item_textView_disDep.setText(diseaseChilds.get(position).getDisease_name());
		// The character that groups this row under a header.
		char index = diseaseChilds.get(position).getPosition();
		viewHolder.item_textView_disIndex.setText(index + "");
		// Headers appear only where the character changes, which assumes equal characters are
		// adjacent; e.g. entries A, A, B show headers on rows 0 and 2 only.
		if (position != 0 && index == diseaseChilds.get(position - 1).getPosition())
		{
			viewHolder.item_textView_disIndex.setVisibility(View.GONE);
			// Rows without a header are 90 units tall, the name line alone; header rows add the
			// 40-unit index for 130.
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.sizeToWin(90));
			convertView.setLayoutParams(lp_convertView);
		}
		else
		{
			viewHolder.item_textView_disIndex.setVisibility(View.VISIBLE);
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.sizeToWin(130));
			convertView.setLayoutParams(lp_convertView);
		}
		return convertView;
	}

	/**
	 * Child views cached in the row's tag so recycled rows skip findViewById and resizing.
	 */
	class ViewHolder
	{
		public TextView item_textView_disIndex;
		public TextView item_textView_disDep;
	}
}
