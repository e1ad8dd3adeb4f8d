/*
 * Walks a patient's diagnosed case from the record list into CaseHistoryActivity, then through
 * LookImageActivity, the picture viewer. The first test creates a record on the server, opens it,
 * rotates the screen twice and checks the text, the next-visit day and the photos. It then pages
 * through the viewer and deletes pictures in it. Both screens share
 * BitmapListUtil.tempSelectBitmap, a static list of ImageItem, so every count asserted here is a
 * count of that list. The second test fills the list by hand and saves pictures to the media store
 * from the viewer in chat mode.
 */
package com.vellalia.patient.activity.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.ImageItem;
import com.vellalia.patient.util.BitmapListUtil;
import com.vellalia.patient.util.FileUtils;
import com.vellalia.patient.view.PicGallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;

/** J22 read a case: CaseHistoryActivity and the picture viewer. */
public class CaseHistoryActivityTest extends AppTestCase {

    /**
     * The static list outlives each test and each activity, so it is emptied first; otherwise
     * pictures left by an earlier test would throw off every size check.
     */
    @Before
    public void noPhotosPicked() {
        BitmapListUtil.tempSelectBitmap.clear();
    }

    @Test
    public void aDiagnosedCaseShowsItsTextNextVisitAndPhotosWhichTheViewerPagesAndDeletes() {
        String userId = logIn();
        String patientId = addPatient(userId, "周八");
        // Both photo URLs go in the single urls parameter, joined by a comma, and the complaint
        // text becomes the case's description.
        call("center/changeMedical", "userId=" + userId + "&patientId=" + patientId + "&complain=" + encode("胸闷")
                + "&urls=" + encode(SERVER + "/cdn/img/a_20x20_ff0000.png," + SERVER + "/cdn/img/b_30x20_00ff00.png"));
        // Reads the new record's id from the path case_history, records[0], record, id of the
        // myCase answer. The id is used to diagnose the record now and to diagnose it again
        // without a next visit at the end.
        String recordId = JSONObject.parseObject(call("center/myCase", "patientId=" + patientId))
                .getJSONObject("case_history").getJSONArray("records").getJSONObject(0).getJSONObject("record").getString("id");
        assertTrue(stubs.server.Server.diagnose(recordId, "2030-05-06"));
        PatientActivity patients = open(myTab(), R.id.user_textView_myCase, PatientActivity.class);
        ((ListView) patients.findViewById(R.id.case_listView_cases)).performItemClick(null, 0, 0);
        Intent read = shadowOf(patients).getNextStartedActivityForResult().intent;
        assertEquals(CaseHistoryActivity.class.getName(), read.getComponent().getClassName());
        // turned while its photos load, then again once they are in: the same two photos
        ActivityController<CaseHistoryActivity> shown = launch(CaseHistoryActivity.class, read).recreate();
        settleImages();
        // Two and not four: loading again after the recreate must not append the same photos a
        // second time to the shared list.
        assertEquals(2, BitmapListUtil.tempSelectBitmap.size());
        CaseHistoryActivity history = shown.recreate().get();
        settleImages();
        assertEquals("胸闷", text(history, R.id.caseH_textView_describe));
        // The next-visit day given to diagnose as year-month-day with dashes is shown with 年, 月
        // and 日 in place of the dashes, and month and day keep their leading zeros.
        assertEquals("2030年05月06日", text(history, R.id.caseH_textView_describeDoc));
        GridLayout photos = (GridLayout) history.findViewById(R.id.caseH_grid_photos);
        // One grid cell per photo; each cell is a group whose first child takes the click.
        assertEquals(2, photos.getChildCount());

        ((ViewGroup) photos.getChildAt(1)).getChildAt(0).performClick();
        Intent look = shadowOf(history).getNextStartedActivity();
        // The action tells the viewer that it was opened from a case; the chat test below uses
        // "chat", where the delete button is hidden.
        assertEquals("updateCase", look.getAction());
        LookImageActivity viewer = Robolectric.buildActivity(LookImageActivity.class, look).setup().get();
        settle();
        // The counter is the 1-based page over the total, so tapping the second cell opens on 2/2.
        assertEquals("2/2", text(viewer, R.id.pic_textView_count));
        // a swipe back ends on the first page (the gallery's own scrolling runs on a clock that
        // Robolectric's paused looper doesn't advance)
        ((PicGallery) viewer.findViewById(R.id.pic_gallery)).setSelection(0);
        settle();
        assertEquals("1/2", text(viewer, R.id.pic_textView_count));
        viewer.findViewById(R.id.pic_imageButton_delect).performClick();
        settle();
        // Deleting removes the picture from the shared static list, and the counter stays in
        // range: deleting page 1 of 2 leaves 1/1.
        assertEquals(1, BitmapListUtil.tempSelectBitmap.size());
        assertEquals("1/1", text(viewer, R.id.pic_textView_count));
        viewer.findViewById(R.id.pic_imageButton_delect).performClick();
        // Deleting the last remaining picture closes the viewer.
        assertTrue(viewer.isFinishing());

        // without a next visit, neither the day nor its heading shows
        assertTrue(stubs.server.Server.diagnose(recordId, null));
        // Reuses the same intent, so this is the same record, now with no next-visit day.
        CaseHistoryActivity noNextVisit = open(CaseHistoryActivity.class, read);
        settleImages();
        assertEquals(View.GONE, noNextVisit.findViewById(R.id.caseH_textView_desDoc).getVisibility());
        assertEquals(View.GONE, noNextVisit.findViewById(R.id.caseH_textView_describeDoc).getVisibility());
        pressBack(noNextVisit);
        // Leaving the case screen empties the shared list.
        assertTrue(BitmapListUtil.tempSelectBitmap.isEmpty());
    }

    @Test
    public void inAChatTheViewerSavesThePictureOnScreen() {
        // Each bitmap is written to a file named after the loop value, and that path is what the
        // viewer saves from.
        for (String name : new String[] { "first", "second" }) {
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            ImageItem item = new ImageItem();
            item.setBitmap(bitmap);
            item.setImagePath(FileUtils.saveBitmap(bitmap, name));
            BitmapListUtil.tempSelectBitmap.add(item);
        }
        // a picture whose file has no extension, in a folder whose name has a dot
        ImageItem third = new ImageItem();
        third.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        third.setImagePath("/storage/emulated/0/DCIM/.thumbnails/third");
        BitmapListUtil.tempSelectBitmap.add(third);
        // selection 1 opens the viewer on the second of the three pictures.
        LookImageActivity viewer = Robolectric.buildActivity(LookImageActivity.class,
                new Intent().setAction("chat").putExtra("selection", 1)).setup().get();
        settle();
        // In chat mode pictures can't be deleted.
        assertEquals(View.GONE, viewer.findViewById(R.id.pic_imageButton_delect).getVisibility());
        viewer.findViewById(R.id.pic_textView_save).performClick();
        // Saving reports success in a prompt dialog and not in a toast.
        assertEquals("图片保存成功，可在相册查看", text(ShadowDialog.getLatestDialog(), R.id.prompt_textView_content));
        ((PicGallery) viewer.findViewById(R.id.pic_gallery)).setSelection(2);
        settle();
        viewer.findViewById(R.id.pic_textView_save).performClick();
        try (Cursor saved = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.TITLE }, null, null,
                MediaStore.Images.Media._ID)) {
            // Sorting by _ID gives the rows in insert order, one per save. The first title,
            // "second", is the file name without its extension. The third path has no extension,
            // so its whole name becomes the title and the dot in the folder name is not taken for
            // an extension.
            assertEquals(2, saved.getCount());
            saved.moveToFirst();
            assertEquals("second", saved.getString(0));
            saved.moveToNext();
            assertEquals("third", saved.getString(0));
        }
    }
}
