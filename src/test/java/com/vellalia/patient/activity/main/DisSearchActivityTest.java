package com.vellalia.patient.activity.main;

import static com.vellalia.patient.activity.main.DoctorListActivityTest.doctors;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.home;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.launch;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.open;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.pull;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.tap;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.DiseaseChild;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** J5 find by disease: categories, children by pinyin with the letter bar, the doctors of a disease page by page. */
public class DisSearchActivityTest extends AppTestCase {

    @Test
    public void aCategoryWithoutChildrenListsItsDoctorsPageByPage() {
        MainActivity main = home();
        main.findViewById(R.id.index_textView_findOfDisease).performClick();
        DisSearchActivity diseases = open(main, DisSearchActivity.class);
        ListView categories = (ListView) diseases.findViewById(R.id.disease_listView_dep);
        assertEquals(6, categories.getAdapter().getCount());
        tap(categories, 5); // 心理问题
        SearchDocsActivity docs = open(diseases, SearchDocsActivity.class);
        assertEquals("心理问题", ((TextView) docs.findViewById(R.id.title_textView_content)).getText().toString());
        PullToRefreshListView list = (PullToRefreshListView) docs.findViewById(R.id.hosDoc_listView_list);
        assertEquals(10, doctors(docs).getCount());
        pull(list, false);
        settle();
        assertEquals(11, doctors(docs).getCount());
        pull(list, false);
        settle();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(11, doctors(docs).getCount());
        pull(list, true);
        settle();
        assertEquals(10, doctors(docs).getCount());
    }

    @Test
    public void childrenAreGroupedByPinyinAndTheLetterBarFindsTheirGroups() {
        DisSearchActivity diseases = launch(DisSearchActivity.class, new Intent()).get();
        ListView children = (ListView) diseases.findViewById(R.id.disease_listView_list);
        String[] names = { "感冒", "高血压", "颈椎病", "失眠", "湿疹", "糖尿病", "胃炎", "哮喘" };
        String heads = "G.JS.TWX";
        assertEquals(names.length, children.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((DiseaseChild) children.getAdapter().getItem(i)).getDisease_name());
            TextView head = (TextView) children.getAdapter().getView(i, null, children).findViewById(R.id.item_textView_disIndex);
            assertEquals(heads.charAt(i) == '.' ? View.GONE : View.VISIBLE, head.getVisibility());
        }

        LinearLayout bar = (LinearLayout) diseases.findViewById(R.id.disease_linear_index);
        TextView prompt = (TextView) diseases.findViewById(R.id.disease_textView_prompt);
        touch(bar, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('S'), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("S", prompt.getText().toString());
        touch(bar, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('A'), MotionEvent.ACTION_MOVE);
        assertEquals("S", prompt.getText().toString());
        touch(bar, 0, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, prompt.getVisibility());

        tap(children, 3);
        SearchDocsActivity docs = open(diseases, SearchDocsActivity.class);
        assertEquals("105", docs.getIntent().getStringExtra("disease"));
        assertEquals(3, doctors(docs).getCount());
    }

    /** A touch on the letter bar at the middle of its letter number i (0 is '#'). */
    static void touch(LinearLayout bar, int letter, int action) {
        float height = bar.getChildAt(letter).getHeight();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, height * letter + height / 2, 0));
    }
}
