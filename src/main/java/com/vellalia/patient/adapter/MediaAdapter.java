/*
 * Lists MediaAndCooperation items as rows with an icon, a title and an intro text. A new row is
 * inflated from item_media, and its root, icon and text views are sized through the hosting
 * MediaActivity's sizeToWin. The found views are cached in a ViewHolder on the row's tag. Recycled
 * rows skip all sizing and only receive new title and intro text.
 */
package com.vellalia.patient.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.MediaActivity;
import com.vellalia.patient.entity.MediaAndCooperation;

import java.util.List;

public class MediaAdapter extends BaseAdapter {

	private static final String TAG = "SearchAdapter";
	private LayoutInflater inflater;
	private List<MediaAndCooperation> mCooperations;
	private Context context;

	/**
	 * The context is cast to MediaActivity in getView, so the adapter only works when created with
	 * that activity as its context.
	 */
	public MediaAdapter(Context context, List<MediaAndCooperation> mCooperations) {
		this.mCooperations = mCooperations;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCooperations != null ? mCooperations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCooperations != null ? mCooperations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_media, null);

			viewHolder = new ViewHolder();

			viewHolder.item_relative_mediaRoot = (RelativeLayout) convertView
					.findViewById(R.id.item_relative_mediaRoot);
			// The root gets AbsListView parameters, the type a list view's rows carry, and its
			// height is whatever sizeToWin(220) returns, used as pixels.
			AbsListView.LayoutParams lp_item_relative_mediaRoot = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,
					((MediaActivity) context).sizeToWin(220));
			viewHolder.item_relative_mediaRoot
					.setLayoutParams(lp_item_relative_mediaRoot);
			viewHolder.item_relative_mediaRoot.setPadding(
					((MediaActivity) context).sizeToWin(20), 0,
					((MediaActivity) context).sizeToWin(20), 0);

			viewHolder.item_imageView_icon = (ImageView) convertView
					.findViewById(R.id.item_imageView_icon);
			// The icon is square, with both sides from sizeToWin(140); LinearLayout parameters
			// require its parent in item_media to be a LinearLayout.
			LinearLayout.LayoutParams lp_item_imageView_icon = new LinearLayout.LayoutParams(
					((MediaActivity) context).sizeToWin(140),
					((MediaActivity) context).sizeToWin(140));
			lp_item_imageView_icon.rightMargin = ((MediaActivity) context)
					.sizeToWin(20);
			viewHolder.item_imageView_icon
					.setLayoutParams(lp_item_imageView_icon);

			viewHolder.item_textView_mediaTitle = (TextView) convertView
					.findViewById(R.id.item_textView_mediaTitle);
			// COMPLEX_UNIT_PX makes the sizeToWin result the exact pixel size, with no further
			// scaling by display density.
			viewHolder.item_textView_mediaTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					((MediaActivity) context).sizeToWin(36));

			viewHolder.item_textView_mediaContent = (TextView) convertView
					.findViewById(R.id.item_textView_mediaContent);
			viewHolder.item_textView_mediaContent.setPadding(0,
					((MediaActivity) context).sizeToWin(30), 0, 0);
			viewHolder.item_textView_mediaContent.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					((MediaActivity) context).sizeToWin(32));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Title and intro are reset on every call so a recycled row never keeps the previous
		// item's text.
		viewHolder.item_textView_mediaTitle.setText(mCooperations.get(position)
				.getTitle());

		viewHolder.item_textView_mediaContent.setText(mCooperations
				.get(position).getIntro());
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout item_relative_mediaRoot;
		public ImageView item_imageView_icon;
		public TextView item_textView_mediaTitle;
		public TextView item_textView_mediaContent;
	}

}
