/*
 * Binds a list of Disease entries to one-line rows that show each disease name and highlights the
 * row at the current selection. Rows are inflated once and reused through a ViewHolder kept as the
 * view tag. The selection is held in one field, and changing it through setSelection redraws every
 * visible row.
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
import com.vellalia.patient.activity.main.DisSearchActivity;
import com.vellalia.patient.entity.Disease;

import java.util.List;

public class DisDepListAdapter extends BaseAdapter {

private static final String TAG = "DisDepListAdapter";
	
	private DisSearchActivity activity;

	private List<Disease> diseases;

	private LayoutInflater inflater;
	
	/**
	 * Position of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setSelection is called.
	 */
	private int selection;

	public DisDepListAdapter(DisSearchActivity activity, List<Disease> diseases) {
		this.diseases = diseases;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return diseases != null ? diseases.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return diseases != null ? diseases.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			// The row is inflated with a null parent, so the layout params of the XML root are not
			// applied. The row height is set explicitly just below.
			convertView = inflater.inflate(R.layout.item_dis_dep, null);
			viewHolder = new ViewHolder();
	        
	        AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin(90));
	        convertView.setLayoutParams(lp_convertView);
	        
			viewHolder.item_textView_disIndex = (TextView) convertView
					.findViewById(R.id.item_textView_disIndex);
			// This layout's index label has no use in this list, so it is hidden once when the row
			// is created and stays hidden on reuse.
			viewHolder.item_textView_disIndex.setVisibility(View.GONE);
			viewHolder.item_textView_disDep = (TextView) convertView
					.findViewById(R.id.item_textView_disDep);
			viewHolder.item_textView_disDep.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(30));
			viewHolder.item_textView_disDep.setPadding(activity.sizeToWin(28), 0, 0, 0);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.item_textView_disDep.setText(diseases.get(position).getDisease_name());
		
		// The background is set in both branches on every bind because a recycled row may still
		// carry the white highlight of the row it showed before.
		if(selection == position){
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}else{
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_f8f8fa));
		}
		return convertView;
	}
	
	/**
	 * Stores the new selected position, then notifyDataSetChanged makes each visible row run
	 * getView again so the old highlight is cleared.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView item_textView_disIndex;
		public TextView item_textView_disDep;
	}
}
