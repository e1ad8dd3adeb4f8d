/*
 * Shows patients as a single-choice list with a check image on each row. The selected index lives
 * in the adapter. Clicking a row or its image stores that row's position, redraws all rows so only
 * it shows the checked drawable, and then reports the position to the optional
 * OnItemClickListener. setSelection sets the index from outside without a redraw or a callback.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.Patient;
import com.vellalia.patient.root.BaseActivity;

import java.util.List;

public class PatientSelectAdapter extends BaseAdapter {
	private static final String TAG = "PatientSelectAdapter";
	private LayoutInflater inflater;
	private List<Patient> patients;
	private BaseActivity mActivity;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Starts at 0, so the first row shows as checked until something else is chosen.
	 */
	private int selection;

	public PatientSelectAdapter(BaseActivity activity, List<Patient> patients) {
		this.patients = patients;
		mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return patients != null ? patients.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return patients != null ? patients.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_patient_list, null);

			viewHolder = new ViewHolder();

			// Rows get AbsListView parameters, the kind a list view needs on its children, with
			// height sizeToWin(80).
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, mActivity.sizeToWin(80));
			convertView.setLayoutParams(lp_convertView);

			viewHolder.item_textView_patitenName = (TextView) convertView
					.findViewById(R.id.item_textView_patitenName);
			viewHolder.item_textView_patitenName.setPadding(
					mActivity.sizeToWin(35), 0, 0, 0);
			viewHolder.item_textView_patitenName.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(34));

			viewHolder.item_imageView_select = (ImageView) convertView
					.findViewById(R.id.item_imageView_select);
			// Only the right margin on the image's existing parameters is changed; the cast
			// requires its parent in item_patient_list to be a LinearLayout.
			LinearLayout.LayoutParams lp_item_imageView_select = (LinearLayout.LayoutParams) viewHolder.item_imageView_select
					.getLayoutParams();
			lp_item_imageView_select.rightMargin = mActivity
					.sizeToWin(22);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Patient patient = patients.get(position);
		if (patient != null) {
			viewHolder.item_textView_patitenName.setText(""
					+ patient.getRealName());
		}

		viewHolder.item_imageView_select.setTag(position);
		// The unchecked drawable is set first on every call, so a recycled row that was checked is
		// cleared before the selected row alone is marked.
		viewHolder.item_imageView_select.setBackgroundResource(R.drawable.ic_cb_checked_false);
		if (position == selection) {
			if ((Integer)(viewHolder.item_imageView_select.getTag()) == position) {
				viewHolder.item_imageView_select.setBackgroundResource(R.drawable.ic_cb_checked_true);
			}
		}

		// Row and image both get a listener bound to the current position, so either one selects
		// the row; new listeners replace those left from a recycled row's earlier item.
		convertView.setOnClickListener(new PatientSelectListener(position));
		viewHolder.item_imageView_select.setOnClickListener(new PatientSelectListener(position));
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Only stores the index; rows show it at the next redraw, such as after notifyDataSetChanged.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
	}

	class ViewHolder {
		public TextView item_textView_patitenName;
		public ImageView item_imageView_select;
	}

	class PatientSelectListener implements OnClickListener {
		private int position;

		public PatientSelectListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Selection is updated before the redraw so that getView marks the newly chosen row
			// and clears the old one.
			selection = position;
			notifyDataSetChanged();
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(position);
			}
		}

	}

}
