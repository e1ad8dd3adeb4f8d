/*
 * Lists VideoParam entries for the MainActivity, each row showing the name and start of the
 * RecordInfo attached to it. New rows are inflated from item_record_video and sized once through
 * the activity's sizeToWin, with their text views cached in a ViewHolder on the row tag. Every
 * call then rebinds the two texts.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.entity.RecordInfo;
import com.vellalia.patient.entity.VideoParam;

import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {
	private static final String TAG = "VideoSelectAdapter";
	private LayoutInflater inflater;
	private List<VideoParam> videoParams;
	private MainActivity mActivity;

	/**
	 * Takes a MainActivity rather than any Context because getView sizes rows with its sizeToWin.
	 */
	public VideoSelectAdapter(MainActivity context, List<VideoParam> videoParams) {
		this.videoParams = videoParams;
		mActivity = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return videoParams != null ? videoParams.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videoParams != null ? videoParams.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_record_video, null);

			viewHolder = new ViewHolder();
			// Row height comes from sizeToWin(100) and both side paddings from sizeToWin(20);
			// AbsListView parameters are the type a list view's rows carry.
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, mActivity.sizeToWin(100));
			convertView.setLayoutParams(lp_convertView);
			convertView.setPadding(mActivity.sizeToWin(20), 0,
					mActivity.sizeToWin(20), 0);

			viewHolder.item_textView_recordName = (TextView) convertView
					.findViewById(R.id.item_textView_recordName);
			viewHolder.item_textView_recordName.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(32));

			viewHolder.item_textView_recordTime = (TextView) convertView
					.findViewById(R.id.item_textView_recordTime);
			viewHolder.item_textView_recordTime.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(32));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each VideoParam in the list must be non-null, since getAttach is called on it directly.
		VideoParam videoParam = videoParams.get(position);
		RecordInfo recordInfo = videoParam.getAttach();
		// A missing RecordInfo, or a null name or start, shows as empty text; both views are
		// written in every case so a recycled row never keeps the previous record's text.
		if (recordInfo != null) {
			String recordInfoName = "";
			if (recordInfo.getName() != null) {
				recordInfoName = recordInfo.getName();
			}

			String recordInfoTime = "";
			// The start value is shown as the stored string, with no date formatting.
			if (recordInfo.getStart() != null) {
				recordInfoTime = recordInfo.getStart();
			}
			viewHolder.item_textView_recordName.setText(recordInfoName);
			viewHolder.item_textView_recordTime.setText(recordInfoTime);
		} else {
			viewHolder.item_textView_recordName.setText("");
			viewHolder.item_textView_recordTime.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		public TextView item_textView_recordName;
		public TextView item_textView_recordTime;
	}

}
