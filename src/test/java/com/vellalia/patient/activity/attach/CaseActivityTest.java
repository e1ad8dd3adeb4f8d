/*
 * Drives the case screen through adding a case for a patient, editing a booking's case, and the
 * album's limit. Photos come from images the test writes through MediaStore before the album
 * helper rescans them. Album picks go through AlbumActivity, and album and camera results are
 * handed back with receiveResult, because Robolectric does not deliver them between activities by
 * itself. Uploads are checked at the server by reading the saved record and fetching its photo
 * URLs. The static selection list is cleared before each test because it outlives a screen.
 */
package com.vellalia.patient.activity.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.util.AlbumHelper;
import com.vellalia.patient.util.ApiUrl;
import com.vellalia.patient.util.BitmapListUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;

/** J21 write or edit a case: text, photos from the album or the camera, the upload. */
public class CaseActivityTest extends AppTestCase {

    @Before
    public void noPhotosPicked() {
        BitmapListUtil.tempSelectBitmap.clear();
    }

    /** The phone's album: n small JPEG files, saved through MediaStore as a camera app does. */
    private static File[] album(int n) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.nanoTime() + ".jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            // Modification times fall by one per image, so image 0 is the newest; e.g. with three
            // images the times are 2000000000, 1999999999 and 1999999998.
            values.put(MediaStore.Images.Media.DATE_MODIFIED, 2000000000L - i);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A width of 32 + i and a red pixel at column i make each image's bytes differ, so a
            // fetched upload can be matched to its source file.
            BufferedImage image = new BufferedImage(32 + i, 24, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, 0, 0xff0000);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                ImageIO.write(image, "jpg", out);
            }
            // The DATA column gives the file path MediaStore wrote, which the test later reads to
            // compare bytes.
            try (Cursor row = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
                row.moveToFirst();
                files[i] = new File(row.getString(0));
            }
        }
        // the app's album helper reads the phone's images once; this phone's are new
        AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
        AlbumHelper.getHelper().getImagesBucketList(true);
        return files;
    }

    /** Taps the album's cell at position, as the user does. */
    private static void toggle(AlbumActivity album, int position) {
        GridView grid = (GridView) album.findViewById(R.id.album_gridView_album);
        // The cell is built fresh from the adapter, and the click goes to its second child rather
        // than to the cell, as a tap on that child would.
        View cell = grid.getAdapter().getView(position, null, grid);
        ((android.view.ViewGroup) cell).getChildAt(1).performClick();
    }

    /** The view of the popup window that the activity shows last. */
    private static View popup(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        // Windows are listed in the order they were added, so the last one is the popup just
        // shown.
        return views.get(views.size() - 1);
    }

    private static AlbumActivity pickFromAlbum(CaseActivity screen, int... positions) {
        screen.findViewById(R.id.case_linear_addPhoto).performClick();
        popup(screen).findViewById(R.id.selectP_button_photo).performClick();
        // getNextStartedActivityForResult consumes the recorded start and carries the intent whose
        // result the screen expects back.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        for (int position : positions) {
            toggle(album, position);
        }
        // The menu button ends the album and sets its result; receiveResult then delivers that
        // result to the case screen's onActivityResult.
        album.findViewById(R.id.title_button_menu).performClick();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        return album;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body straight from the URL outside Volley, so the comparison sees the
        // served bytes directly.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aNewCaseUploadsItsPhotosAndShowsThemAgainWhenReopened() throws Exception {
        String userId = logIn();
        addPatient(userId, "赵六");
        File[] photos = album(3);
        PatientActivity patients = open(myTab(), R.id.user_textView_myCase, PatientActivity.class);
        patients.findViewById(R.id.case_textView_addCase).performClick();
        // The action addCase_patient selects the add flow, in which the title button reads save.
        ShadowActivity.IntentForResult add = shadowOf(patients).getNextStartedActivityForResult();
        assertEquals("addCase_patient", add.intent.getAction());
        CaseActivity screen = Robolectric.buildActivity(CaseActivity.class, add.intent).setup().get();
        assertEquals("保存", text(screen, R.id.title_button_menu));

        pickFromAlbum(screen, 1);
        screen.findViewById(R.id.case_linear_addPhoto).performClick();
        popup(screen).findViewById(R.id.selectP_button_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result carries a bitmap under "data", in the form a capture intent's small result
        // takes.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        GridLayout grid = (GridLayout) screen.findViewById(R.id.case_grid_photos);
        assertEquals(3, grid.getChildCount()); // two photos and the add tile

        type(screen, R.id.case_editText_describe, "咳嗽一周");
        screen.findViewById(R.id.title_button_menu).performClick();
        // Settles twice, giving the submit's requests about 1.8 s to complete.
        settle();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Hands the case screen's result back to the patient list, which then shows the one saved
        // case.
        shadowOf(patients).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle();
        ListView cases = (ListView) patients.findViewById(R.id.case_listView_cases);
        assertEquals(1, cases.getAdapter().getCount());
        // Tapping row 0 starts the edit flow with updateCase_patient and the case's record id.
        cases.performItemClick(null, 0, 0);
        Intent edit = shadowOf(patients).getNextStartedActivityForResult().intent;
        assertEquals("updateCase_patient", edit.getAction());
        JSONObject record = JSONObject.parseObject(call("center/myMedicalRecord",
                "medicalRecordId=" + edit.getStringExtra("medicalRecordId")));
        JSONArray urls = record.getJSONArray("medicalResult");
        // Both the album pick and the camera photo were uploaded.
        assertEquals(2, urls.size());
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.getJSONObject(i).getString("url");
            assertTrue(url, url.startsWith(ApiUrl.GLBQINIUCDN + "photo/"));
            // Only the upload whose name ends in the user id and 0 is compared, against album
            // image 1, the single album pick.
            if (url.endsWith(userId + "0.jpg")) {
                assertArrayEquals(Files.readAllBytes(photos[1].toPath()), fetch(url));
            }
        }

        // left before its photos arrive, the case leaves none of them to the next screen
        pressBack(open(CaseActivity.class, edit));
        // settleImages lets the loads started by the closed screen arrive; they must not put
        // photos back into the shared list.
        settleImages();
        assertTrue(BitmapListUtil.tempSelectBitmap.isEmpty());

        ActivityController<CaseActivity> shown = Robolectric.buildActivity(CaseActivity.class, edit).setup();
        settleImages();
        // recreate destroys and rebuilds the activity as a rotation does, so its text and photos
        // must come back after the rebuild.
        CaseActivity reopened = shown.recreate().get(); // turned: the same text and photos again
        settleImages();
        assertEquals("咳嗽一周", text(reopened, R.id.case_editText_describe));
        // A saved case opens read-only: the text cannot take focus and the button reads edit until
        // it is tapped.
        assertFalse(reopened.findViewById(R.id.case_editText_describe).isFocusable());
        assertEquals("编辑", text(reopened, R.id.title_button_menu));
        assertEquals(3, ((GridLayout) reopened.findViewById(R.id.case_grid_photos)).getChildCount());
    }

    @Test
    public void theAlbumStopsAtEightPhotosAndTheAddTileGoes() throws Exception {
        logIn();
        // Nine album images against a limit of eight, so the ninth tap is refused with a toast.
        album(9);
        CaseActivity screen = Robolectric.buildActivity(CaseActivity.class,
                new Intent().setAction("addCase_patient").putExtra("patientId", "1")).setup().get();
        AlbumActivity album = pickFromAlbum(screen, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
        // The title counts the chosen photos against the limit; the case grid then holds eight
        // photos and no add tile.
        assertEquals("完成(8/8)", text(album, R.id.title_button_menu));
        assertEquals(8, BitmapListUtil.tempSelectBitmap.size());
        assertEquals(8, ((GridLayout) screen.findViewById(R.id.case_grid_photos)).getChildCount());
    }

    @Test
    public void aBookingsCaseIsEditedAndSentWithItsOrderWithoutPhotos() {
        String userId = logIn();
        String orderId = book(userId);
        // fourthStep sets the order's complaint; myOrder then gives the medical record id that the
        // edit screen opens.
        call("order/fourthStep", "orderId=" + orderId + "&complain=" + encode("发热"));
        String recordId = JSONObject.parseObject(call("center/myOrder", "userId=" + userId)).getJSONArray("my_order")
                .getJSONObject(0).getString("medical_id");

        CaseActivity screen = Robolectric.buildActivity(CaseActivity.class, new Intent().setAction("updateCase_order")
                .putExtra("orderId", orderId).putExtra("medicalRecordId", recordId)).setup().get();
        // settle lets the record's complaint load into the text field.
        settle();
        assertEquals("发热", text(screen, R.id.case_editText_describe));
        // The first tap switches to editing and makes the text focusable; the second tap submits.
        screen.findViewById(R.id.title_button_menu).performClick();
        assertTrue(screen.findViewById(R.id.case_editText_describe).isFocusable());
        type(screen, R.id.case_editText_describe, "发热两天");
        screen.findViewById(R.id.title_button_menu).performClick();
        // no photos for a booking: asked first
        assertEquals("确定不用上传病例照片吗？", text(ShadowDialog.getLatestDialog(), R.id.promptS_textView_content));
        // Confirming the prompt submits without photos, and the saved complaint is then read back
        // from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.promptS_textView_ok).performClick();
        settle();
        assertTrue(screen.isFinishing());
        assertEquals("发热两天", JSONObject.parseObject(call("center/myMedicalRecord", "medicalRecordId=" + recordId))
                .getJSONObject("medical_record").getString("complain"));
    }
}
