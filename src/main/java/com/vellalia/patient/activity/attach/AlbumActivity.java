/*
 * Lets the user pick photos from local albums. AlbumHelper's buckets are flattened into one list
 * shown in a grid. Picks go into the static BitmapListUtil.tempSelectBitmap list, which outlives
 * this activity, and are capped at maxSelectNum. The title button shows "count/max" and is
 * clickable only when something is selected; pressing it returns RESULT_OK with the incoming
 * intent, while the picks stay in the static list. onCreate fills dataList before initView gives
 * it to the adapter, and initView finds title_button_menu before updateOkBt uses it.
 */
package com.vellalia.patient.activity.attach;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vellalia.patient.R;
import com.vellalia.patient.adapter.AlbumGridViewAdapter;
import com.vellalia.patient.entity.ImageBucket;
import com.vellalia.patient.entity.ImageItem;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.util.AlbumHelper;
import com.vellalia.patient.util.BitmapListUtil;
import com.vellalia.patient.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册Activity
 */
public class AlbumActivity extends Base2Activity {

	// 监听对象
	private AlbumActivityListener mListener;
	// 图片适配器
	private AlbumGridViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	/**
	 * Being static, this field is overwritten with a fresh bucket list on every onCreate.
	 */
	public static List<ImageBucket> contentList;

	private GridView album_gridView_album;

	private Button title_button_menu;
	private ArrayList<ImageItem> dataList;
	private Context mContext;
	/**
	 * Static and not final, so this limit applies to every instance. It is 8 here.
	 */
	private static int maxSelectNum = 8;

	private TextView album_textView_notPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		this.mContext = this;

		// 初始化数据和功能参数
		initDataAndUtil();

		// 初始化界面
		initView();

		// Sets the button's clickable state from the start, so a screen opened with no picks
		// cannot be confirmed.
		updateOkBt();
	}

	/**
	 * 描述：初始化数据和功能参数.
	 */
	private void initDataAndUtil() {

		mListener = new AlbumActivityListener();
		helper = AlbumHelper.getHelper();
		// The helper is initialised with the application context rather than the activity.
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Grid positions index into dataList, so bucket order decides grid order. For example,
		// buckets of 3 and 2 images give positions 0–2 for the first and 3–4 for the second.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
	}

	/**
	 * 描述：初始化界面
	 */
	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("选择照片");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.VISIBLE);
		// The count can already be above 0 on entry, because the static selection keeps picks from
		// earlier visits.
		title_button_menu.setText("完成("
				+ BitmapListUtil.tempSelectBitmap.size() + "/" + maxSelectNum + ")");
		title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		title_button_menu.setOnClickListener(mListener);
		findViewById(R.id.album_include_title).getBackground().setAlpha(255);

		album_gridView_album = (GridView) findViewById(R.id.album_gridView_album);
		// The adapter receives both the flat image list and the static selection list.
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				BitmapListUtil.tempSelectBitmap);
		album_gridView_album.setAdapter(gridImageAdapter);
		gridImageAdapter.setOnItemClickListener(mListener);

		album_textView_notPhoto = (TextView) findViewById(R.id.album_textView_notPhoto);
		album_textView_notPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// The text view is shown in place of the grid when the adapter has no items.
		album_gridView_album.setEmptyView(album_textView_notPhoto);
	}

	/**
	 * Returns true and refreshes the label only when the item was selected. Otherwise it changes
	 * nothing and returns false. contains and remove match items by equals.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (BitmapListUtil.tempSelectBitmap.contains(imageItem)) {
			BitmapListUtil.tempSelectBitmap.remove(imageItem);
			title_button_menu.setText("完成("
					+ BitmapListUtil.tempSelectBitmap.size() + "/" + maxSelectNum
					+ ")");
			return true;
		}
		return false;
	}

	/**
	 * 设置界面事件监听类
	 */
	class AlbumActivityListener implements View.OnClickListener,
			AlbumGridViewAdapter.OnItemClickListener {
		private int viewId;

		public AlbumActivityListener() {
		}

		public AlbumActivityListener(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finish();
				break;
			case R.id.title_button_menu:
				// The result data is the same intent that started this activity. The caller reads
				// the picks from the static list.
				setResult(RESULT_OK, AlbumActivity.this.getIntent());
				finish();
				break;
			}

		}

		@Override
		public void onItemClick(ToggleButton toggleButton, int position,
				boolean isChecked, ImageButton chooseBt) {
			// At the limit any tap ends unchecked: a selected item is removed, an unselected one
			// triggers the toast. updateOkBt is skipped because, with maxSelectNum at 8, a removal still
			// leaves 7 selected.
			if (BitmapListUtil.tempSelectBitmap.size() >= maxSelectNum) {
				toggleButton.setChecked(false);
				chooseBt.setVisibility(View.GONE);
				// At 8 picks, tapping a selected item drops the count to 7 and shows "7/8".
				// Tapping an unselected item finds nothing to remove and shows the toast instead.
				if (!removeOneData(dataList.get(position))) {
					ToastUtil.showShortToast(AlbumActivity.this, "最多只能选择"
							+ maxSelectNum + "张图片");
				}
				return;
			}
			// isChecked is the toggle's new state as reported by the adapter.
			if (isChecked) {
				chooseBt.setVisibility(View.VISIBLE);
				// 如果是未被选中的，则加入到选中集合中
				BitmapListUtil.tempSelectBitmap.add(dataList.get(position));
				title_button_menu.setText("完成("
						+ BitmapListUtil.tempSelectBitmap.size() + "/" + maxSelectNum
						+ ")");
			} else {
				BitmapListUtil.tempSelectBitmap.remove(dataList.get(position));
				chooseBt.setVisibility(View.GONE);
				title_button_menu.setText("完成("
						+ BitmapListUtil.tempSelectBitmap.size() + "/" + maxSelectNum
						+ ")");
			}
			// This also sets whether the button is clickable. For example, going from 1 pick to 0
			// makes it unclickable.
			updateOkBt();
		}
	}

	/**
	 * Both branches write the same label, for example "完成(0/8)". Only setClickable differs, true
	 * when at least one image is selected.
	 */
	public void updateOkBt() {
		if (BitmapListUtil.tempSelectBitmap.size() > 0) {
			title_button_menu.setText("完成("
					+ BitmapListUtil.tempSelectBitmap.size() + "/" + maxSelectNum
					+ ")");
			title_button_menu.setClickable(true);
		} else {
			title_button_menu.setText("完成("
					+ BitmapListUtil.tempSelectBitmap.size() + "/" + maxSelectNum
					+ ")");
			title_button_menu.setClickable(false);
		}
	}

	@Override
	protected void onRestart() {
		// The label and clickable state are refreshed on return, because the static selection may
		// have changed while this screen was hidden.
		updateOkBt();
		super.onRestart();
	}
}
