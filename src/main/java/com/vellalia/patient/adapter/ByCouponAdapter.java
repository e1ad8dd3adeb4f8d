/*
 * Lists ScanningGoods as cards showing the name and discounted price, each with a check box that
 * allows at most one choice. The selected index links binding and the check listener. Checking a
 * box stores its position and calls notifyDataSetChanged. The redraw leaves that row checked and
 * clears the rest, then an optional OnSelectChangeListener is told. Every row is inflated anew, so
 * no recycled check state or listener carries between positions.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.ScanningGoods;
import com.vellalia.patient.root.BaseActivity;

import java.math.BigDecimal;
import java.util.List;

/**
 * @desc 选择优惠券
 */
public class ByCouponAdapter extends BaseAdapter {

	// 子类的上下文
	private BaseActivity activity;
	// 数据源
	private List<ScanningGoods> list;

	public ByCouponAdapter(BaseActivity activity, List<ScanningGoods> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 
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

		// The passed view is discarded so each row starts fresh; when getCount is 0 the result is
		// null.
		convertView = null;
		if (getCount() != 0) {
			convertView = View.inflate(activity, R.layout.item_doc_card, null);
			addItemView(position, convertView);
		}
		return convertView;
	}

	/**
	 * 为子项布局中的各个控件添加数据
	 * 
	 * @param position
	 *            列表的第几个子项
	 * @param convertView
	 *            子项的视图
	 */
	public void addItemView(final int position, View convertView) {

		// position must index into list, which must be non-null here.
		ScanningGoods goods = list.get(position);

		BigDecimal barginPrice = goods.getBarginPrice();
		String goodsName = goods.getName();

		RelativeLayout docCard_relative_itemRoot = (RelativeLayout) convertView
				.findViewById(R.id.docCard_relative_itemRoot);
		AbsListView.LayoutParams lp_docCard_relative_itemRoot = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, activity.sizeToWin(180));
		docCard_relative_itemRoot.setLayoutParams(lp_docCard_relative_itemRoot);

		TextView docCard_textView_type = (TextView) convertView
				.findViewById(R.id.docCard_textView_type);
		// This cast holds only while the text view's parent in item_doc_card is a LinearLayout.
		LinearLayout.LayoutParams lp_docCard_textView_type = (LinearLayout.LayoutParams) docCard_textView_type
				.getLayoutParams();
		lp_docCard_textView_type.width = activity.sizeToWin(240);
		docCard_textView_type.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.sizeToWin(60));

		TextView docCard_textView_title = (TextView) convertView
				.findViewById(R.id.docCard_textView_title);
		LinearLayout.LayoutParams lp_docCard_textView_title = (LinearLayout.LayoutParams) docCard_textView_title
				.getLayoutParams();
		lp_docCard_textView_title.height = activity.sizeToWin(100);
		lp_docCard_textView_title.rightMargin = activity.sizeToWin(60);
		
		docCard_textView_title.setLayoutParams(lp_docCard_textView_title);
		TextView docCard_textView_price = (TextView) convertView
				.findViewById(R.id.docCard_textView_price);
		
		docCard_textView_price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.sizeToWin(30));

		// 选择按钮
		CheckBox docCard_checkBox_select = (CheckBox) convertView
				.findViewById(R.id.docCard_checkBox_select);
		// This cast holds only while the check box's parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp_docCard_checkBox_select = (RelativeLayout.LayoutParams) docCard_checkBox_select
				.getLayoutParams();
		lp_docCard_checkBox_select.rightMargin = activity.sizeToWin(30);

		// -1 means nothing is picked; the checkbox then keeps its layout default (unchecked).
		if (selected != -1) {
			if (selected == position) {
				docCard_checkBox_select.setChecked(true);
			} else {
				docCard_checkBox_select.setChecked(false);
			}
		}

		// The listener is attached after setChecked above, so restoring the check state during
		// binding does not fire it and start another redraw.
		docCard_checkBox_select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking makes this row the selection; the redraw then checks only this
						// row and unchecks the rest. Unchecking the selected row leaves none selected.
						selected = isChecked ? position : -1;
						notifyDataSetChanged();
						
						// A listener is optional; it is called after the redraw is requested, with
						// the new checked state and this row's position.
						if(null!=onSelectChangeListener)
						onSelectChangeListener.OnSelectChange(buttonView,
								isChecked, position);

					}
				});

		docCard_textView_title.setText(goodsName);
		// For example a price of 9.90 shows as "打折价：¥ 9.9", since it goes through double.
		docCard_textView_price.setText("打折价：¥ "
				+ barginPrice.doubleValue());
	}

	/**
	 * Holds at most one position; -1 means nothing is chosen.
	 */
	private int selected = -1;// 用于记录用户选择

	public void setOnSelectChangeListener(
			OnSelectChangeListener onSelectChangeListener) {
		this.onSelectChangeListener = onSelectChangeListener;
	}

	private OnSelectChangeListener onSelectChangeListener;

	/**
	 * Callback told of every check change in any row, both checking and unchecking.
	 */
	public interface OnSelectChangeListener {
		public void OnSelectChange(CompoundButton buttonView,
				boolean isChecked, int position);
	}

}
