/*
 * Shows hospitals grouped by a one-character index, with the index header shown only on the first
 * row of each group. Each row holds a header, the hospital name and a divider line, all sized
 * through sizeToWin when the row is created. On bind, each row compares its index with the
 * previous item's. A matching index hides the header and shrinks the row. Grouping only joins
 * adjacent items, so equal indexes separated in the list each get their own header.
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
import com.vellalia.patient.activity.main.HosSearchActivity;
import com.vellalia.patient.entity.Hospital;

import java.util.List;

public class HosListAdapter extends BaseAdapter {

    private static final String TAG = "SearchAdapter";

    private HosSearchActivity activity;

    private List<Hospital> hospitals;

    private LayoutInflater inflater;

    public HosListAdapter(HosSearchActivity activity, List<Hospital> hospitals) {
        this.hospitals = hospitals;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return hospitals != null ? hospitals.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return hospitals != null ? hospitals.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hos, null);
            viewHolder = new ViewHolder();

            // Initial height 131 = 40 header + 90 name + 1 divider. It is set again on every bind
            // below, depending on whether the header shows.
            AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin(131));
            convertView.setLayoutParams(lp_convertView);

            viewHolder.item_textView_hosIndex = (TextView) convertView
                    .findViewById(R.id.item_textView_hosIndex);
            LinearLayout.LayoutParams lp_item_textView_hosIndex = (LinearLayout.LayoutParams) viewHolder.item_textView_hosIndex.getLayoutParams();
            lp_item_textView_hosIndex.height = activity.sizeToWin(40);
            viewHolder.item_textView_hosIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(24));

            viewHolder.item_textView_hos = (TextView) convertView
                    .findViewById(R.id.item_textView_hos);
            LinearLayout.LayoutParams lp_item_textView_hos = (LinearLayout.LayoutParams) viewHolder.item_textView_hos.getLayoutParams();
            lp_item_textView_hos.height = activity.sizeToWin(90);

            viewHolder.item_textView_hos.setPadding(activity.sizeToWin(20), 0, 0, 0);
            viewHolder.item_textView_hos.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));

            // The divider is kept as a plain View because only its size and margins are set, never
            // text.
            viewHolder.item_textView_hosLine = convertView
                    .findViewById(R.id.item_textView_hosLine);
            LinearLayout.LayoutParams lp_item_textView_hosLine = (LinearLayout.LayoutParams) viewHolder.item_textView_hosLine.getLayoutParams();
            lp_item_textView_hosLine.height = activity.sizeToWin(1);
            lp_item_textView_hosLine.leftMargin = activity.sizeToWin(20);
            lp_item_textView_hosLine.rightMargin = activity.sizeToWin(40);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.item_textView_hos.setText(hospitals.get(position).getHospital_name());
        // The index character comes from Hospital.getPosition and is shown as a one-character
        // string.
        char index = hospitals.get(position).getPosition();

        viewHolder.item_textView_hosIndex.setText(index + "");

        // The header is hidden only when the previous item has the same index, and position 0
        // always shows it. For example, indexes A, A, B give header, no header, header.
        if (position != 0 && index == hospitals.get(position - 1).getPosition()) {
            viewHolder.item_textView_hosIndex.setVisibility(View.GONE);
            // Without the header the row is 91 = 90 name + 1 divider.
            AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin(91));
            convertView.setLayoutParams(lp_convertView);
        } else {
            viewHolder.item_textView_hosIndex.setVisibility(View.VISIBLE);

            // The height is set in both branches because a recycled row may come from the other
            // case.
            AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin(131));
            convertView.setLayoutParams(lp_convertView);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView item_textView_hosIndex;
        public TextView item_textView_hos;
        public View item_textView_hosLine;
    }
}
