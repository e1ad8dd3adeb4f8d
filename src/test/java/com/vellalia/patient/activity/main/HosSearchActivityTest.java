/*
 * Checks finding doctors by hospital. Hospitals are listed in pinyin order, with a letter header
 * only on the first row of each group. The letter bar shows the touched letter, and the menu opens
 * a city popup that filters the list. Tapping a hospital opens its doctors, with the hospital's
 * name and id carried in the intent.
 */
package com.vellalia.patient.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.Hospital;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/** J6 find by hospital: hospitals by pinyin, the city filter, the doctors of a hospital. */
public class HosSearchActivityTest extends AppTestCase {

    @Test
    public void hospitalsGroupByPinyinFilterByCityAndListTheirDoctors() {
        MainActivity main = home();
        main.findViewById(R.id.index_textView_hospital).performClick();
        HosSearchActivity search = next(main, HosSearchActivity.class);
        ListView hospitals = (ListView) search.findViewById(R.id.hos_listView_list);
        assertEquals("北京和平医院,复兴大学附属医院,广州康宁医院,杭州西湖中医院,首都儿童医院,上海仁济医院,深圳南山人民医院", names(hospitals));
        // Row 4, 首都儿童医院, starts the S group and shows the header. Row 5, 上海仁济医院, continues it and
        // hides the header.
        assertEquals(View.VISIBLE, head(hospitals, 4).getVisibility());
        assertEquals("S", head(hospitals, 4).getText().toString());
        assertEquals(View.GONE, head(hospitals, 5).getVisibility());
        touchLetter((LinearLayout) search.findViewById(R.id.hos_linear_index), 'G', MotionEvent.ACTION_DOWN);
        assertEquals("G", text(search, R.id.hos_textView_prompt));

        // The title's menu button opens the city filter as a popup window, the latest one the
        // application has shown.
        search.findViewById(R.id.title_button_menu).performClick();
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((ListView) cities.getContentView(), 1); // 上海
        settle();
        // Only the two hospitals in the chosen city remain, still in pinyin order.
        assertEquals("复兴大学附属医院,上海仁济医院", names(hospitals));

        tap(hospitals, 0);
        SearchDocsActivity docs = next(search, SearchDocsActivity.class);
        assertEquals("复兴大学附属医院", text(docs, R.id.title_textView_content));
        // The first filtered hospital passes its id "h4" on, and it has 2 doctors.
        assertEquals("h4", docs.getIntent().getStringExtra("hosId"));
        assertEquals(2, doctors(docs).getCount());
    }

    private static TextView head(ListView hospitals, int row) {
        return (TextView) hospitals.getAdapter().getView(row, null, hospitals).findViewById(R.id.item_textView_hosIndex);
    }

    private static String names(ListView hospitals) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < hospitals.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((Hospital) hospitals.getAdapter().getItem(i)).getHospital_name());
        }
        return names.toString();
    }
}
