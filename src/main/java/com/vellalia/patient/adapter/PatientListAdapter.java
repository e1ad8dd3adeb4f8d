/*
 * Lists the patients of a PatientActivity with name and update date, and lets each row delete its
 * patient on the server. upDateList switches a delete mode that shows or hides every row's delete
 * button. A click on that button posts the patient's id through the activity. On a successful
 * reply the patient is removed from the shared list and the activity's selected index is shifted
 * to match. Then either the activity's empty state or a refreshed list and patient view follow;
 * the list and the selection field are shared with PatientActivity, so both sides see each
 * removal.
 */
package com.vellalia.patient.adapter;

import com.vellalia.patient.util.ApiUrl;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.PatientActivity;
import com.vellalia.patient.entity.Patient;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientListAdapter extends BaseAdapter {
	private static final String TAG = "PatientListAdapter";
	private LayoutInflater inflater;
	private List<Patient> mPatients;
	private PatientActivity activity;
	/**
	 * When true, every row shows its delete button; it is set only through upDateList and is false
	 * until then.
	 */
	private boolean mIsShowDelect;

	public PatientListAdapter(PatientActivity activity,
			List<Patient> mPatients) {
		this.mPatients = mPatients;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mPatients != null ? mPatients.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPatients != null ? mPatients.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_patient, null);

			viewHolder = new ViewHolder();

			viewHolder.item_linear_pRoot = (LinearLayout) convertView
					.findViewById(R.id.item_linear_pRoot);
			// The existing parameters are edited in place, so the cast needs item_linear_pRoot's
			// parent in item_patient to be a LinearLayout; only the height changes, to
			// sizeToWin(100).
			LinearLayout.LayoutParams lp_item_linear_pRoot = (LinearLayout.LayoutParams) viewHolder.item_linear_pRoot
					.getLayoutParams();
			lp_item_linear_pRoot.height = activity.sizeToWin(100);
			viewHolder.item_linear_pRoot.setLayoutParams(lp_item_linear_pRoot);

			viewHolder.item_textView_pDelect = (TextView) convertView
					.findViewById(R.id.item_textView_pDelect);
			viewHolder.item_textView_pDelect.setPadding(
					activity.sizeToWin(26), 0, 0, 0);
			viewHolder.item_textView_pDelect.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));

			viewHolder.item_textView_pName = (TextView) convertView
					.findViewById(R.id.item_textView_pName);
			viewHolder.item_textView_pName.setPadding(
					activity.sizeToWin(44), 0, 0, 0);
			viewHolder.item_textView_pName.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));

			viewHolder.item_textView_pDate = (TextView) convertView
					.findViewById(R.id.item_textView_pDate);
			viewHolder.item_textView_pDate.setPadding(0, 0,
					activity.sizeToWin(48), 0);
			viewHolder.item_textView_pDate.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Bind on every call so recycled rows delete their current item
		viewHolder.item_textView_pDelect
				.setOnClickListener(new AdapterListener(position));

		// Visibility is set in both branches because a recycled row may carry the other state.
		if (mIsShowDelect) {
			viewHolder.item_textView_pDelect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.item_textView_pDelect.setVisibility(View.GONE);
		}

		viewHolder.item_textView_pName.setText(mPatients.get(position)
				.getRealName());

		viewHolder.item_textView_pDate
				.setText(DateUtil.dateToString(mPatients.get(position)
						.getUpdatedTime(), "yyyy-MM-dd"));
		return convertView;
	}

	class ViewHolder {
		public LinearLayout item_linear_pRoot;
		public TextView item_textView_pName;
		public TextView item_textView_pDelect;
		public TextView item_textView_pDate;
	}

	/**
	 * Stores the delete-mode flag and redraws all visible rows so their delete buttons follow it.
	 */
	public void upDateList(boolean isShowDelect) {
		mIsShowDelect = isShowDelect;
		notifyDataSetChanged();
	}

	private void delectPatient(final int position) {
		// The Patient object is captured, not just the position, because the list can change
		// before the reply arrives; its index is looked up again at that point.
		final Patient patient = mPatients.get(position);
		String patientId = patient.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("patientId", patientId);
		activity.appReqToPost(ApiUrl.MAIN_DELPATIENT, params,
				new ReqListener() {

					@Override
					protected void resData(int startCode, String result,
							VolleyError volleyError) {
						// 100 means the request returned a body to parse; 101 carries a
						// VolleyError; any other code is ignored.
						switch (startCode) {
						case 100:
							// 请求成功
							AbstractMessage msg = JSONObject.parseObject(result,
									AbstractMessage.class);
							CommonEnum commEnum = CommonEnum.getCommonEnum(msg
									.getCode());
							switch (commEnum) {
							case SUCCESS:
								// 删除成功
								int index = mPatients.indexOf(patient);
								mPatients.remove(index);
								// Keeps activity.selection on the same patient: if the removed row
								// was selected, selection falls back to the first row; if it was
								// after the removed one it moves up by one, e.g. selection 3 with
								// removed index 1 becomes 2.
								if (activity.selection == index) {
									activity.selection = 0;
								} else if (activity.selection > index) {
									activity.selection--;
								}
								// When the last patient is gone the activity rebuilds its base UI;
								// otherwise delete mode stays on and the activity refreshes its
								// patient display.
								if (mPatients.size() == 0) {
									activity.setBaseUIdata();
								} else {
									upDateList(true);
									activity.upDatePatient();
								}
								break;
							// Server error and failure both show the same short retry toast and
							// leave the list untouched.
							case SRVICEERR:// 服务器错误
								ToastUtil.showShortToast(activity, "请稍后重试");
								break;
							case FAILED:// 删除失败
								ToastUtil.showShortToast(activity, "请稍后重试");
								break;
							default:
								break;
							}

							break;
						case 101:
							ToastUtil.showShortToast(activity, "请稍后重试");
							Log.i(TAG, "-->" + volleyError.getMessage());
							break;
						default:
							break;
						}

					}
				});
	}

	/**
	 * Holds the position the row had when it was bound; onClick acts only on the delete text
	 * view's id.
	 */
	class AdapterListener implements OnClickListener {
		private int position;

		public AdapterListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_textView_pDelect:
				delectPatient(position);
				break;

			default:
				break;
			}

		}
	}

}
