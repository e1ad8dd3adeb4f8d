/*
 * Presents an endless scrolling run of month calendars, starting from the current month, with the
 * doctor's schedulable days marked, and returns the tapped date to the calling screen. The
 * constructor turns the DoctorTimeSomeday list into one shared MarkState of index-aligned date,
 * label and colour arrays. It also seeds the position-to-date map with now at position 0. Each
 * bind looks up or lazily derives the month for its position, draws it with KCalendar and applies
 * the same marks. Tapping a day sets RESULT_OK with the date string under the extra "date" and
 * finishes the activity.
 */
package com.vellalia.patient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.DoctorTimeItem;
import com.vellalia.patient.entity.DoctorTimeSomeday;
import com.vellalia.patient.root.BaseActivity;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.view.KCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorDateAdapter extends
        RecyclerView.Adapter<DoctorDateAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    // 时间选项
    private MarkState marks;
    private List<DoctorTimeSomeday> somedays;
    private BaseActivity mActivity;
    // 起始日期
    private Map<Integer, Date> dates;

    public DoctorDateAdapter(BaseActivity activity, List<DoctorTimeSomeday> somedays) {

        this.mInflater = LayoutInflater.from(activity);
        this.somedays = somedays;
        this.mActivity = activity;
        this.dates = new HashMap<Integer, Date>();
        dates.put(0, new Date());
        initMarks();

    }

    @Override
    public int getItemCount() {
        // A count this large lets the list scroll forward without a practical end. Months are only
        // computed as their positions are bound.
        return Integer.MAX_VALUE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_doc_date, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.item_linear_docDateRoot = (LinearLayout) view.findViewById(R.id.item_linear_docDateRoot);

        viewHolder.docDate_textView_date = (TextView) view.findViewById(R.id.docDate_textView_date);
        viewHolder.docDate_textView_date.setPadding(0, mActivity.sizeToWin(26), 0, mActivity.sizeToWin(40));
        viewHolder.docDate_textView_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(32));

        viewHolder.docDate_calendar_date = (KCalendar) view.findViewById(R.id.docDate_calendar_date);
        LinearLayout.LayoutParams lp_docDate_calendar_date = (LinearLayout.LayoutParams) viewHolder.docDate_calendar_date.getLayoutParams();
        lp_docDate_calendar_date.bottomMargin = mActivity.sizeToWin(20);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        Calendar calendar = Calendar.getInstance();
        // The first time a position is bound, its month is derived and cached, so scrolling back
        // later shows the same month again.
        if (dates.get(position) == null) {
            this.putDateItem(position);
            calendar.setTime(dates.get(position));
        } else {
            calendar.setTime(dates.get(position));
        }

        // Calendar months are zero-based, hence the +1 both in the header text and in the month
        // passed to showCalendar.
        viewHolder.docDate_textView_date.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
        viewHolder.docDate_calendar_date.showCalendar(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
        viewHolder.docDate_calendar_date.addMarks(marks.getTimes(), marks.getStrId(), marks.getColorId());

        viewHolder.docDate_calendar_date.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            /**
             * 选择日期
             */
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                Log.i("tag", "-------------dateFormat:" + dateFormat);
                // The picked date string goes back to the starting screen as the extra "date", and
                // this screen then closes.
                mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("date", dateFormat));
                mActivity.finish();
            }
        });
    }

    class MarkState {
        private Date[] times;
        private int[] strId;
        private int[] colorId;

        public MarkState() {

        }

        public Date[] getTimes() {
            return times;
        }

        public void setTimes(Date[] times) {
            this.times = times;
        }

        public int[] getStrId() {
            return strId;
        }

        public void setStrId(int[] strId) {
            this.strId = strId;
        }

        public int[] getColorId() {
            return colorId;
        }

        public void setColorId(int[] colorId) {
            this.colorId = colorId;
        }

    }

    /**
     * 标记数据状态
     */
    private void initMarks() {
        marks = new MarkState();

        // The arrays are sized to somedays. A null day therefore leaves a null date and zero ids
        // in its own slot instead of shifting later entries.
        Date[] times = new Date[somedays.size()];
        int[] strId = new int[somedays.size()];
        int[] colorId = new int[somedays.size()];
        for (int i = 0; i < somedays.size(); i++) {
            DoctorTimeSomeday timeSomeday = somedays.get(i);
            if (timeSomeday == null)
                continue;
            List<DoctorTimeItem> timeItems = timeSomeday.getSegments();
            boolean hasAvailable = false;
            if (timeItems != null) {
                for (int j = 0; j < timeItems.size(); j++) {
                    DoctorTimeItem item = timeItems.get(j);
                    if (item == null)
                        continue;
                    // One segment with status 0 is enough to mark the whole day with the yuyue
                    // label in blue, so the scan stops there. Days with no such segment get the
                    // yueman label in red.
                    if (item.getStatus() == 0) {
                        hasAvailable = true;
                        break;
                    }
                }
            }
            Date markDate = DateUtil.strToDate(timeSomeday.getDay(),
                    "yyyy-MM-dd");
            // Every non-null day gets a mark date, whether or not it has a free segment; only the
            // label and colour depend on hasAvailable.
            times[i] = markDate;
            if (hasAvailable) {
                strId[i] = R.string.time_text_mark_yuyue;
                colorId[i] = R.color.bg_blue;
            } else {
                strId[i] = R.string.time_text_mark_yueman;
                colorId[i] = R.color.tv_red_fa715f;
            }
        }
        marks.setTimes(times);
        marks.setStrId(strId);
        marks.setColorId(colorId);

    }

    /**
     * Each new month is derived from the previous one, so a missing entry for position - 1 is
     * put first.
     */
    private void putDateItem(int position) {
        // The recursion walks back to the nearest cached position. Position 0 is put by the
        // constructor, so for any position of 1 or more it stops there at the latest.
        if (dates.get(position - 1) == null)
            putDateItem(position - 1);
        Date lastDate = dates.get(position - 1);
        // These are the Date getters: getYear counts years since 1900 and getMonth is zero-based.
        // The Date constructor below takes its values in the same form.
        int lastYear = lastDate.getYear();
        int lastMonth = lastDate.getMonth() + 1;
        if (lastMonth > 12) {
            lastYear++;
            lastMonth = 1;
        }
        // The Date constructor rolls a month value of 12 into January of the following year. For
        // example, from a November date (getMonth 10) the result is 1 December. From a December
        // date (getMonth 11), lastMonth is 12 and the result is 1 January of the next year.
        Date newDate = new Date(lastYear, lastMonth, 1);

        dates.put(position, newDate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 日期
         */
        LinearLayout item_linear_docDateRoot;
        TextView docDate_textView_date;
        KCalendar docDate_calendar_date;

        public ViewHolder(View itemView) {
            super(itemView);

        }

    }

}
