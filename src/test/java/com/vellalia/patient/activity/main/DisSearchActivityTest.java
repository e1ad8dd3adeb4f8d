/*
 * Checks finding doctors by disease. The home page opens a list of categories, and a category
 * without children opens its doctors directly, page by page. Children are shown in pinyin order,
 * with a letter header only on the first row of each letter. A letter bar shows the touched letter
 * in a prompt while pressed. Tapping a child lists that disease's doctors.
 */
package com.vellalia.patient.activity.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.DiseaseChild;

import android.content.Intent;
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
        DisSearchActivity diseases = next(main, DisSearchActivity.class);
        ListView categories = (ListView) diseases.findViewById(R.id.disease_listView_dep);
        assertEquals(6, categories.getAdapter().getCount());
        // Category 5 has no children, so the tap goes straight to SearchDocsActivity, titled with
        // the category name.
        tap(categories, 5); // 心理问题
        SearchDocsActivity docs = next(diseases, SearchDocsActivity.class);
        assertEquals("心理问题", text(docs, R.id.title_textView_content));
        // Pages through the doctor list until all 11 doctors are loaded.
        pageThrough(docs, docs.findViewById(R.id.hosDoc_listView_list), 11);
    }

    @Test
    public void childrenAreGroupedByPinyinAndTheLetterBarFindsTheirGroups() {
        DisSearchActivity diseases = launch(DisSearchActivity.class, new Intent()).get();
        ListView children = (ListView) diseases.findViewById(R.id.disease_listView_list);
        String[] names = { "感冒", "高血压", "颈椎病", "失眠", "湿疹", "糖尿病", "胃炎", "哮喘" };
        // One character per row: the header letter expected on that row, or '.' where the row
        // continues the previous group and its header is hidden. For example, 高血压 follows 感冒 in G,
        // so its entry is '.'.
        String heads = "G.JS.TWX";
        assertEquals(names.length, children.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((DiseaseChild) children.getAdapter().getItem(i)).getDisease_name());
            View head = children.getAdapter().getView(i, null, children).findViewById(R.id.item_textView_disIndex);
            assertEquals(heads.charAt(i) == '.' ? View.GONE : View.VISIBLE, head.getVisibility());
        }

        LinearLayout bar = (LinearLayout) diseases.findViewById(R.id.disease_linear_index);
        TextView prompt = (TextView) diseases.findViewById(R.id.disease_textView_prompt);
        touchLetter(bar, 'S', MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("S", prompt.getText().toString());
        // Moving over A, a letter with no group here, must leave the prompt on S.
        touchLetter(bar, 'A', MotionEvent.ACTION_MOVE);
        assertEquals("S", prompt.getText().toString());
        // Lifting the finger anywhere on the bar hides the prompt.
        touchLetter(bar, '#', MotionEvent.ACTION_UP);
        assertEquals(View.GONE, prompt.getVisibility());

        // Row 3 is 失眠, whose disease id "105" is passed on and which has 3 doctors.
        tap(children, 3);
        SearchDocsActivity docs = next(diseases, SearchDocsActivity.class);
        assertEquals("105", docs.getIntent().getStringExtra("disease"));
        assertEquals(3, doctors(docs).getCount());
    }
}
