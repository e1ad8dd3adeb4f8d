/*
 * A filter bar of equal-width toggle buttons, each paired by index with a menu view shown in one
 * shared drop-down PopupWindow under the bar. A tab click closes any open menu, then opens the
 * clicked tab's menu if that tab turned on and was not the one already open. Every close goes
 * through onDismiss, which unchecks the tab, calls hideMenu and clears the open index. Menu views
 * must implement ViewBaseAction, and setValue must run before any title or click call.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.vellalia.patient.R;

import java.util.ArrayList;

/**
 * 筛选标签栏：每个标签是一个开关按钮，选中时在标签栏下方弹出对应的筛选视图，
 * 再次点击、点击外部或返回键收起。
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	/**
	 * Parallel to mMenus: button i opens menu i.
	 */
	private final ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private final ArrayList<FrameLayout> mMenus = new ArrayList<FrameLayout>();
	private PopupWindow mPopupWindow;
	/**
	 * Index of the tab whose menu is showing, or -1 when none is.
	 */
	private int mSelectPosition = -1;
	private OnButtonClickListener mOnButtonClickListener;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 设置标签文字和各标签弹出的视图（视图实现ViewBaseAction）
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mMenus.clear();
		Context context = getContext();
		// Each menu is 55% of the screen height, e.g. 1056 px on a 1920 px screen.
		int menuHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.55f);
		// The first matching state set wins, so the checked entry must come before the empty
		// default.
		ColorStateList textColors = new ColorStateList(
				new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { context.getResources().getColor(R.color.bg_blue),
						context.getResources().getColor(R.color.tv_black_242424) });
		for (int i = 0; i < viewArray.size(); i++) {
			FrameLayout menu = new FrameLayout(context);
			menu.setBackgroundColor(Color.WHITE);
			menu.addView(viewArray.get(i), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, menuHeight));
			mMenus.add(menu);

			final int position = i;
			ToggleButton button = new ToggleButton(context);
			button.setBackgroundColor(Color.WHITE);
			button.setTextColor(textColors);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			button.setGravity(Gravity.CENTER);
			button.setSingleLine(true);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the bar.
			addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mToggleButtons.add(button);
			// textArray must have at least as many entries as viewArray.
			setTitle(textArray.get(i), i);
		}
	}

	public void setTitle(String valueText, int position) {
		ToggleButton button = mToggleButtons.get(position);
		// Setting both on and off texts keeps the label the same when the toggle flips.
		button.setTextOn(valueText);
		button.setTextOff(valueText);
		button.setText(valueText);
	}

	public String getTitle(int position) {
		return mToggleButtons.get(position).getText().toString();
	}

	/**
	 * 收起弹出的视图
	 */
	public void onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		mOnButtonClickListener = onButtonClickListener;
	}

	private void onTabClick(int position) {
		// A ToggleButton flips its state before calling its click listener, so this is the state
		// the tap just set.
		boolean isChecked = mToggleButtons.get(position).isChecked();
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(getContext());
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			mPopupWindow.setOutsideTouchable(true);
			// Focusable plus outside-touchable lets the back key and outside taps dismiss the
			// popup, which routes through onDismiss.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(this);
		}
		// Saved first because dismiss below calls onDismiss, which resets mSelectPosition to -1.
		int last = mSelectPosition;
		if (mPopupWindow.isShowing()) {
			// 先收起当前弹出的视图（onDismiss会复位其按钮）
			mPopupWindow.dismiss();
		}
		// Tapping a second tab while the first is open dismisses the first, then shows the new
		// one; tapping the open tab leaves it closed.
		if (isChecked && last != position) {
			mSelectPosition = position;
			mToggleButtons.get(position).setChecked(true);
			mPopupWindow.setContentView(mMenus.get(position));
			mPopupWindow.showAsDropDown(this);
			((ViewBaseAction) mMenus.get(position).getChildAt(0)).showMenu();
		} else {
			mToggleButtons.get(position).setChecked(false);
		}
		mOnButtonClickListener.onClick(position, isChecked);
	}

	@Override
	public void onDismiss() {
		// Runs for every close, whether from a tab click, an outside touch, the back key or
		// onPressBack.
		mToggleButtons.get(mSelectPosition).setChecked(false);
		((ViewBaseAction) mMenus.get(mSelectPosition).getChildAt(0)).hideMenu();
		mSelectPosition = -1;
	}

	/**
	 * 弹出视图的显示和隐藏回调
	 */
	public interface ViewBaseAction {
		void showMenu();

		void hideMenu();
	}

	public interface OnButtonClickListener {
		void onClick(int selectPosition, boolean isChecked);
	}

}
