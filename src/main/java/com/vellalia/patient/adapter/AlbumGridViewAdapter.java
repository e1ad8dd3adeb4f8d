/*
 * Shows album images as a grid of square cells, each holding a decoded thumbnail, a transparent
 * toggle button with no text stacked over the whole cell, and a check mark in the top-right corner
 * that takes no clicks. getView marks a cell selected when selectedDataList contains its
 * ImageItem. A click on the toggle passes the toggle's new checked state, the position and the
 * check-mark view to the registered listener, which owns the selection list; the adapter never
 * changes that list itself. Both lists are held by reference, so callers change them and then
 * notify the adapter.
 */
package com.vellalia.patient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.ImageItem;

import java.util.ArrayList;

/**
 * 相册图片网格：每格是缩略图，上面覆盖一个透明的开关按钮，选中的图片显示勾选标记。
 * 点击开关把新的选中状态交给监听器，由监听器维护选中列表。
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	/**
	 * Smallest edge in pixels a thumbnail may shrink to: getThumbnail doubles the sample size only
	 * while both edges, divided by the doubled size, stay at or above it.
	 */
	private static final int THUMB_SIZE = 200;

	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Keeps the caller's lists without copying; selection is tested with contains, so it depends
	 * on how ImageItem defines equality.
	 */
	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	/**
	 * Must be set before any toggle is clicked, because the click handler calls the listener
	 * without a null check.
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New cells are built in code as a FrameLayout with three stacked children and tagged with
		// their holder; recycled cells reuse that holder instead of rebuilding.
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(mContext);
			viewHolder = new ViewHolder();
			viewHolder.imageView = new ImageView(mContext);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setBackgroundColor(Color.LTGRAY);
			cell.addView(viewHolder.imageView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The toggle fills the cell above the image and has no text, so it works as an
			// invisible hit area whose checked state mirrors the selection.
			viewHolder.toggleButton = new ToggleButton(mContext);
			viewHolder.toggleButton.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.toggleButton.setText("");
			viewHolder.toggleButton.setTextOn("");
			viewHolder.toggleButton.setTextOff("");
			cell.addView(viewHolder.toggleButton, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			viewHolder.chooseBt = new ImageButton(mContext);
			viewHolder.chooseBt.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.chooseBt.setImageResource(R.drawable.ic_cb_checked_true);
			// The check mark must not take clicks or focus, so touches on it pass through to the
			// toggle underneath.
			viewHolder.chooseBt.setClickable(false);
			viewHolder.chooseBt.setFocusable(false);
			cell.addView(viewHolder.chooseBt, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			cell.setTag(viewHolder);
			convertView = cell;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 正方形格子
		int size = ((GridView) parent).getColumnWidth();
		// Before the grid has measured its columns the width is 0 or less, and the height then
		// falls back to wrap content instead of a zero-height cell.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageItem item = dataList.get(position);
		viewHolder.imageView.setImageBitmap(getThumbnail(item));
		// Selection is applied again on every bind because a recycled cell still carries the
		// previous item's checked state and check-mark visibility.
		boolean selected = selectedDataList.contains(item);
		viewHolder.toggleButton.setChecked(selected);
		viewHolder.chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		final ViewHolder holder = viewHolder;
		// A new listener is attached on each bind so the captured position matches the item now
		// shown in this recycled cell; by the time onClick runs the toggle has already flipped, so
		// isChecked reports the new state.
		viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onItemClick(holder.toggleButton, position,
						holder.toggleButton.isChecked(), holder.chooseBt);
			}
		});
		return convertView;
	}

	/** 按文件解码小缩略图 */
	private Bitmap getThumbnail(ImageItem item) {
		String path = item.getImagePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example for a 1600x1200 image: halving gives 800x600, so sample becomes 2; 400x300 makes
		// it 4; at 200x150 the height is below 200, so decoding uses 4 and produces 400x300.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The three views of one cell, stored as the cell's tag so recycled cells skip rebuilding.
	 */
	private static class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		ImageButton chooseBt;
	}

	/**
	 * Gets the toggle, the item position, the toggle's state after the click and the check-mark
	 * view, so the handler can update the selection list and show or hide the mark.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked, ImageButton chooseBt);
	}

}
