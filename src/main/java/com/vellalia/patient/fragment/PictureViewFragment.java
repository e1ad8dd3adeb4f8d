/*
 * Full-screen picture viewer: a PicGallery pages through ImageItem pictures, a row of radio-button
 * dots and a count label follow the selected page, and a title bar slides in or out when a picture
 * is tapped. The view is inflated in onCreateView and wired in onViewCreated; setGalleryData must
 * then run before setGalleryItem, since it creates the adapter and one dot per picture.
 * onItemSelected stores the current index in position, and the save and delete actions use that
 * index on BitmapListUtil.tempSelectBitmap rather than on the adapter's list. Double taps reach a
 * gesture detector handed to the gallery and toggle zoom.
 */
package com.vellalia.patient.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.adapter.GalleryAdapter;
import com.vellalia.patient.entity.ImageItem;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.util.BitmapListUtil;
import com.vellalia.patient.view.BaseImageView;
import com.vellalia.patient.view.PicGallery;

import java.util.ArrayList;

public class PictureViewFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "PictureViewFra";

	private TranslateAnimation mTransTitleCancel;
	private TranslateAnimation mTransTitleShow;

	private LinearLayout pic_linear_title;

	private TextView pic_textView_count;

	private ImageButton pic_imageButton_back;

	private ImageButton pic_imageButton_delect;



	// 下部RadioButton圆点
	private RadioGroup pic_radioGroup_dot;

	// 保存图片
	private TextView pic_textView_save;

	// 相册
	private PicGallery gallery;
	private GalleryAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, layout params from the layout's root element are not resolved against
		// a parent.
		View view = inflater.inflate(R.layout.fragment_picture_view, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 相册模块ui和数据
		pic_linear_title = (LinearLayout) view
				.findViewById(R.id.pic_linear_title);

		pic_textView_count = (TextView) view
				.findViewById(R.id.pic_textView_count);

		pic_imageButton_back = (ImageButton) view
				.findViewById(R.id.pic_imageButton_back);
		pic_imageButton_back.setOnClickListener(this);

		pic_imageButton_delect = (ImageButton) view.findViewById(R.id.pic_imageButton_delect);
		pic_imageButton_delect.setOnClickListener(this);

		pic_textView_save = (TextView) view
				.findViewById(R.id.pic_textView_save);
		pic_textView_save.setOnClickListener(this);

		pic_radioGroup_dot = (RadioGroup) view
				.findViewById(R.id.pic_radioGroup_dot);

		// 相册标题栏动画效果
		mTransTitleShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -0.15f, Animation.RELATIVE_TO_SELF,
				0f);
		mTransTitleShow.setDuration(300);

		// Both animations last 300 ms: show moves the title from 15% of the parent's height above
		// its resting place down to it, and cancel moves it from its place up by the same
		// distance.
		mTransTitleCancel = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT,
				-0.15f);
		mTransTitleCancel.setDuration(300);

		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// The gallery gets the detector so double taps reach MySimpleGesture, while item clicks
		// toggle the title bar and selections update the dots and count.
		gallery.setDetector(new GestureDetector(getActivity(),
				new MySimpleGesture()));
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);
	}

	/**
	 * Index of the picture currently selected in the gallery, written by onItemSelected and read
	 * by the save and delete actions; it starts at 0.
	 */
	private int position;

	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * A null action hides delete, "chat" hides delete and shows save, and any other value such as
	 * "updateCase" leaves both buttons as they are. The dot row is then rebuilt from scratch with
	 * one button per entry, each placed 15 px after the previous one.
	 */
	public void setGalleryData(ArrayList<ImageItem> list, String action) {
		if (action == null) {
			pic_imageButton_delect.setVisibility(View.GONE);
		} else if ("chat".equals(action)) {
			pic_imageButton_delect.setVisibility(View.GONE);
			pic_textView_save.setVisibility(View.VISIBLE);
		}
		mAdapter = new GalleryAdapter(getActivity(), list);
		gallery.setAdapter(mAdapter);
		pic_radioGroup_dot.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RadioButton dotRadioButton = new RadioButton(getActivity());
			RadioGroup.LayoutParams rasioGroupParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			rasioGroupParams.setMargins(15, 0, 0, 0);
			dotRadioButton.setLayoutParams(rasioGroupParams);
			dotRadioButton
					.setButtonDrawable(R.drawable.bg_selecter_picture_dot);
			pic_radioGroup_dot.addView(dotRadioButton);
		}
	}

	/**
	 * id must be less than the number of dots, otherwise getChildAt returns null; the dot is
	 * marked directly rather than left only to onItemSelected.
	 */
	public void setGalleryItem(int id) {
		gallery.setSelection(id);
		pic_radioGroup_dot.getChildAt(id).setSelected(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_imageButton_back:
			getActivity().finish();
			break;

		case R.id.pic_textView_save:
			// Writes the shown entry of tempSelectBitmap to the system gallery. The title is the file
			// name without its extension, so /a/b/photo.jpg gives photo and /a.b/photo gives photo.
			Bitmap bitmap = BitmapListUtil.tempSelectBitmap.get(position).getBitmap();
			String filePath = BitmapListUtil.tempSelectBitmap.get(position).getImagePath();
			String title = filePath.substring(filePath.lastIndexOf("/")+1);
			title = title.lastIndexOf(".") < 0 ? title : title.substring(0, title.lastIndexOf("."));
			MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, title,
					"温暖医生视频看");
			((BaseFragmentActivity) getActivity()).showPrompt("图片保存成功，可在相册查看");

			break;

		case R.id.pic_imageButton_delect:
			// Removes the shown entry from the shared list and drops the last dot, because the
			// dots carry nothing per picture and only their count matters; with the list empty the
			// activity closes.
			BitmapListUtil.tempSelectBitmap.remove(position);
			pic_radioGroup_dot.removeViewAt(pic_radioGroup_dot.getChildCount() - 1);
			if (BitmapListUtil.tempSelectBitmap.size() == 0)
				getActivity().finish();
			else {
				// Deleting the first picture rebuilds the gallery on the shortened list and
				// returns to index 0; otherwise the previous picture is selected, so deleting
				// index 2 of 4 selects index 1 with 3 dots left.
				if (position == 0) {
					setGalleryData(BitmapListUtil.tempSelectBitmap, "updateCase");
					setGalleryItem(0);
				} else {
					setGalleryItem(position - 1);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each tap toggles the title bar, sliding it in when hidden and out when shown.
		if (pic_linear_title.getVisibility() == View.GONE) {
			pic_linear_title.setVisibility(View.VISIBLE);
			pic_linear_title.startAnimation(mTransTitleShow);
		} else {
			pic_linear_title.startAnimation(mTransTitleCancel);  
			pic_linear_title.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the index for save and delete, then marks only the matching dot selected; the
		// label reads 2/5 for index 1 out of five dots.
		this.position = position;
		pic_radioGroup_dot.getChildAt(position).setSelected(true);
		int childCount = pic_radioGroup_dot.getChildCount();
		// /顶部图片进度条显示
		pic_textView_count.setText(new StringBuilder().append(position + 1)
				.append("/").append(childCount));

		for (int i = 0; i < childCount; i++) {
			if (i != position) {
				pic_radioGroup_dot.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private class MySimpleGesture extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap zooms the selected picture back to its minimum scale when it is zoomed in
			// at all and to its maximum scale otherwise; any view that is not a BaseImageView is
			// left alone.
			View v = gallery.getSelectedView();
			if (v instanceof BaseImageView) {
				BaseImageView im = (BaseImageView) v;
				if (im.getScale() > im.getMiniZoom()) {
					im.zoomTo(im.getMiniZoom());
				} else {
					im.zoomTo(im.getMaxZoom());
				}
			}
			return true; // 记得return true
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Returning true marks the single tap as handled without doing anything further.
			return true; // 记得return true
		}
	}
}
