package com.vellalia.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;

/**
 * 医生介绍
 * 
 */
public class DoctorInfoFragment extends Fragment {

    private static final String TAG = "Myinfo_Fragment1";

    private ScrollView docFragment_info_scroll;
    // 擅长
    private TextView docFragment_info_textView_skilled;
    // 介绍
    private TextView docFragment_info_textView_info;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View tabInfo = inflater.inflate(R.layout.fragment_doctor_info,
                container, false);

        docFragment_info_scroll = (ScrollView) tabInfo
                .findViewById(R.id.docFragment_info_scroll);
        
        TextView docFragment_info_textView_skilledPro = (TextView) tabInfo
                .findViewById(R.id.docFragment_info_textView_skilledPro);
        // Text sizes are set in raw pixels from the host's sizeToWin, so the label views get 32
        // and the content views 30 before scaling. The casts require the host to be a
        // DoctorInfoActivity.
        docFragment_info_textView_skilledPro
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DoctorInfoActivity) getActivity()).sizeToWin(32f));
        docFragment_info_textView_skilled = (TextView) tabInfo
                .findViewById(R.id.docFragment_info_textView_skilled);
        docFragment_info_textView_skilled
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DoctorInfoActivity) getActivity()).sizeToWin(30f));
        TextView docFragment_info_textView_infoPro = (TextView) tabInfo
                .findViewById(R.id.docFragment_info_textView_infoPro);
        docFragment_info_textView_infoPro
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DoctorInfoActivity) getActivity()).sizeToWin(32f));
        docFragment_info_textView_info = (TextView) tabInfo
                .findViewById(R.id.docFragment_info_textView_info);
        docFragment_info_textView_info
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DoctorInfoActivity) getActivity()).sizeToWin(30f));
        
        setData();
        return tabInfo;
    }

    /**
     * Called by onCreateView, which assigns the views used here, and by the host. The scroll area
     * is hidden when either text is null or empty, so one filled field alone is never shown.
     */
    public void setData() {
        String skilled = ((DoctorInfoActivity) getActivity()).getSkilled();
        String introduce = ((DoctorInfoActivity) getActivity()).getIntroduce();

        if (skilled == null || "".equals(skilled) || introduce == null || "".equals(introduce)) {
            docFragment_info_scroll.setVisibility(View.GONE);
        } else {
            docFragment_info_scroll.setVisibility(View.VISIBLE);
            docFragment_info_textView_skilled.setText(skilled);
            docFragment_info_textView_info.setText(introduce);
        }
    }
    
}
