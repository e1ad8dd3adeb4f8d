/*
 * Drives keyword search from the home tab: each search finishes SearchActivity and opens
 * DoctorListActivity with the keyword. The keywords are stored locally under "lishi", listed as
 * history the next time search opens, reused by tapping a row, and cleared. The helpers open
 * search from the home input, submit a keyword through the keyboard's search action, and read the
 * stored history.
 */
package com.vellalia.patient.activity.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorListActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.db.BaseJSONDataDao;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

/** J4 keyword search: the history ("lishi") saved, reused and cleared, and the doctor list for the keyword. */
public class SearchActivityTest extends AppTestCase {

    @Test
    public void aKeywordListsItsDoctorsAndTheHistoryIsReusedAndCleared() {
        MainActivity main = home();
        SearchActivity search = search(main);
        // With no history yet, the prompt image is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_imageView_prompt).getVisibility());
        DoctorListActivity list = find(main, search, "高血压");
        assertEquals("高血压", text(list, R.id.doctors_editText_search));
        assertEquals(1, doctors(list).getCount());

        find(main, search(main), "失眠");
        search = search(main);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_linear_history).getVisibility());
        ListView history = (ListView) search.findViewById(R.id.search_listView_history);
        // Two keywords are listed; row 1 is the earlier one, 高血压, so the newest is listed first.
        assertEquals(2, history.getAdapter().getCount());
        tap(history, 1);
        assertEquals("高血压", next(search, DoctorListActivity.class).getIntent().getStringExtra("keys"));
        // Reusing a keyword adds no duplicate: the history stays one string with the keywords
        // joined by ";".
        assertEquals("高血压;失眠", lishi(main).get(0));

        search = search(main);
        search.findViewById(R.id.search_textView_clear).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_imageView_prompt).getVisibility());
        // Clearing empties the stored history and shows the prompt again.
        assertTrue(lishi(main).isEmpty());
        find(main, search, "感冒");
        assertEquals("感冒", lishi(main).get(0));
    }

    private static SearchActivity search(MainActivity main) {
        main.findViewById(R.id.index_editText_input).performClick();
        return next(main, SearchActivity.class);
    }

    private static DoctorListActivity find(MainActivity main, SearchActivity search, String keyword) {
        EditText box = (EditText) search.findViewById(R.id.search_editText_search);
        box.setText(keyword);
        // The keyboard's search action submits the keyword, finishes the search screen and starts
        // the doctor list.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        return next(search, DoctorListActivity.class);
    }

    private static List<String> lishi(MainActivity main) {
        // Reads the strings stored under the key "lishi" through BaseJSONDataDao.
        return new BaseJSONDataDao(main).queryBaseJSONData("lishi");
    }
}
