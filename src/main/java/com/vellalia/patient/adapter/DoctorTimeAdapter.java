/*
 * Renders one day's time slots for a doctor as rows showing a start time and a booking-state
 * label, and highlights the slot the user picked. Each bind resets the row background and shows
 * the time part of start_time. It then styles the row by status: status 0 is a free slot, and any
 * other status is drawn in red with the state label shown. Free slots that start less than two
 * hours from now are greyed out. Among later free slots, only the one at mSelection gets the
 * selected drawable. updateListSelected stores a new position and redraws the list.
 */
package com.vellalia.patient.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorTimeActivity;
import com.vellalia.patient.entity.DoctorTimeItem;
import com.vellalia.patient.util.DateUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class DoctorTimeAdapter extends BaseAdapter {

    private static final String TAG = "DoctorTimeAdapter";

    private DoctorTimeActivity activity;

    private List<DoctorTimeItem> mDoctorTimeItems;

    /**
     * Starts at 0 until updateListSelected is called; a value of -1 turns the highlight off.
     */
    private int mSelection;

    private LayoutInflater inflater;

    public DoctorTimeAdapter(DoctorTimeActivity activity, List<DoctorTimeItem> doctorTimeItems) {
        this.mDoctorTimeItems = doctorTimeItems;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mDoctorTimeItems != null ? mDoctorTimeItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDoctorTimeItems != null ? mDoctorTimeItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_doctor_time, null);
            viewHolder = new ViewHolder();
            viewHolder.item_linear_docTime = (LinearLayout) convertView.findViewById(R.id.item_linear_docTime);
            AbsListView.LayoutParams lp_item_linear_docTime = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin(105));
            viewHolder.item_linear_docTime.setLayoutParams(lp_item_linear_docTime);

            viewHolder.item_textView_docTime = (TextView) convertView.findViewById(R.id.item_textView_docTime);
            viewHolder.item_textView_docTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(36));
            viewHolder.item_textView_makeState = (TextView) convertView.findViewById(R.id.item_textView_makeState);

            viewHolder.item_textView_makeState.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind so a recycled row does not keep the selected drawable of an earlier
        // position.
        viewHolder.item_linear_docTime.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_f6f7f8));
        String startTime = mDoctorTimeItems.get(position).getStart_time();
        int timeState = mDoctorTimeItems.get(position).getStatus();
        if (startTime != null && !startTime.isEmpty()) {
            // Keeps everything from the first space on. For a start_time in the form "yyyy-MM-dd
            // HH:mm" this shows " HH:mm", leading space included.
            viewHolder.item_textView_docTime.setText(startTime.substring(startTime.indexOf(" ")));
        }
        if (timeState == 0) {
            viewHolder.item_textView_docTime.setTextColor(activity.getResources().getColor(R.color.tv_black_242424));
            // setTextSize without a unit means sp, so the bind-time sizes of 18 and 16 replace the
            // pixel size set when the row was created.
            viewHolder.item_textView_docTime.setTextSize(18);
            viewHolder.item_textView_makeState.setVisibility(View.GONE);
            if (startTime != null) {
                // If parsing throws, the value stays 0, which is below the cutoff, so the slot is
                // shown in grey.
                long startTimeMS = 0;
                try {
                    startTimeMS = DateUtil.setMSDate("yyyy-MM-dd HH:mm", startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cutoff is now plus 120 * 60 * 1000 = 7,200,000 ms, that is two hours.
                // Checked at 12:30, a slot at 14:00 is greyed, while one at 15:00 can be
                // highlighted.
                if (startTimeMS < System.currentTimeMillis() + 120 * 60 * 1000) {
                    viewHolder.item_textView_docTime.setTextColor(activity.getResources().getColor(R.color.tv_grey_999898));
                } else {
                    if (mSelection != -1 && position == mSelection) {
                        viewHolder.item_linear_docTime.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_time_selected));
                    }
                }

            }
        } else {
            viewHolder.item_textView_docTime.setTextColor(activity.getResources().getColor(R.color.tv_red_fa715f));
            viewHolder.item_textView_docTime.setTextSize(16);
            viewHolder.item_textView_makeState.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        public LinearLayout item_linear_docTime;
        public TextView item_textView_docTime;
        public TextView item_textView_makeState;
    }

    /**
     * Called with the tapped position. notifyDataSetChanged makes each visible row run getView
     * again so that only the new slot carries the drawable.
     */
    public void updateListSelected(int position) {
        mSelection = position;
        super.notifyDataSetChanged();
    }

}
