/*
 * Turns a list of MedicalRecords into rows that show each record's complaint and its update date.
 * Row views are found and sized once, when a row is inflated, and kept in a ViewHolder stored as
 * the row's tag. Both texts are rebound on every call, so a recycled row never shows a previous
 * record.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.PatientActivity;
import com.vellalia.patient.entity.MedicalRecord;
import com.vellalia.patient.util.DateUtil;

import java.util.List;

/**
 * Sizes passed to sizeToWin are applied as pixels; padding is 40 on the left and 20 on the right,
 * with none above or below.
 */
public class CaseListAdapter extends BaseAdapter {

	private final static String TAG = CaseListAdapter.class.getSimpleName();

	// 子类的上下文
	private PatientActivity activity;
	// 病历数据源
	private List<MedicalRecord> mMedicalRecords;
	// 布局转换器
	private LayoutInflater inflater;

	public CaseListAdapter(PatientActivity activity,
			List<MedicalRecord> medicalRecords) {

		this.mMedicalRecords = medicalRecords;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mMedicalRecords != null ? mMedicalRecords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMedicalRecords != null ? mMedicalRecords.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_case, null);
			viewHolder = new ViewHolder();

			viewHolder.item_linear_caseRoot = (LinearLayout) convertView
					.findViewById(R.id.item_linear_caseRoot);

			// These params are set on the root view found inside the row, with a height of
			// sizeToWin(100).
			LinearLayout.LayoutParams lp_item_linear_caseRoot = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, activity.sizeToWin(100));
			viewHolder.item_linear_caseRoot
					.setLayoutParams(lp_item_linear_caseRoot);
			viewHolder.item_linear_caseRoot.setPadding(
					activity.sizeToWin(40), 0, activity.sizeToWin(20), 0);

			viewHolder.item_textView_caseTitle = (TextView) convertView
					.findViewById(R.id.item_textView_caseTitle);

			// The title gets a fixed width of sizeToWin(300), so long complaints are limited to
			// that width.
			LinearLayout.LayoutParams lp_item_textView_caseTitle = new LinearLayout.LayoutParams(
					activity.sizeToWin(300), LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.item_textView_caseTitle
					.setLayoutParams(lp_item_textView_caseTitle);

			viewHolder.item_textView_caseTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(30));

			viewHolder.item_textView_caseDate = (TextView) convertView
					.findViewById(R.id.item_textView_caseDate);

			viewHolder.item_textView_caseDate
					.setCompoundDrawablePadding(activity.sizeToWin(20));
			viewHolder.item_textView_caseDate.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(28));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each MedicalRecord must have a non-null getRecord result for both texts to bind.
		viewHolder.item_textView_caseTitle.setText(mMedicalRecords.get(
				position).getRecord().getComplain());
		// The "yyyy-MM-dd" pattern gives a four-digit year, then a two-digit month and day, joined
		// by hyphens.
		viewHolder.item_textView_caseDate.setText(DateUtil.dateToString(
				mMedicalRecords.get(position).getRecord().getUpdateTime(),
				"yyyy-MM-dd"));

		return convertView;
	}

	class ViewHolder {

		public LinearLayout item_linear_caseRoot;
		public TextView item_textView_caseTitle;
		public TextView item_textView_caseDate;
	}

}
