/*
 * Drives the medical-records screen PatientActivity and its form AddPatientActivity against the
 * test server. The first test shows that, with no patient yet, the screen starts the form for a
 * result. The test then fills the form through its inline date picker, saves it, and feeds the
 * result back by hand. Another test checks the form's fields in order and the height and weight
 * limits. The drawer tests switch the selected patient, list that patient's cases, and delete
 * patients in manage mode. They also check that the selection and the rows deleted are the right
 * ones even when two deletes overlap.
 */
package com.vellalia.patient.activity.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

/** J20 my medical records: patients (add, switch, delete) and their cases. */
public class PatientActivityTest extends AppTestCase {

    @Test
    public void withNoPatientTheFormOpensAndTheSavedPatientIsShown() {
        String userId = logIn();
        PatientActivity patients = open(myTab(), R.id.user_textView_myCase, PatientActivity.class);
        // With no patient saved, opening the screen at once starts the add form for a result.
        ShadowActivity.IntentForResult add = shadowOf(patients).getNextStartedActivityForResult();
        assertEquals(AddPatientActivity.class.getName(), add.intent.getComponent().getClassName());

        AddPatientActivity form = open(AddPatientActivity.class, add.intent);
        type(form, R.id.addP_editText_name, "李四");
        form.findViewById(R.id.addP_editText_birthday).performClick();
        // Tapping the birthday field opens an inline picker panel, and the field shows its default
        // day before anything is picked.
        assertEquals(View.VISIBLE, form.findViewById(R.id.addP_linear_inputRoot).getVisibility());
        assertEquals("1980年01月01日", text(form, R.id.addP_editText_birthday));
        // one day short of 30 years: still 29
        LocalDate birthday = LocalDate.now().minusYears(30).plusDays(1);
        ((DatePicker) form.findViewById(R.id.addP_datePicker_date)).updateDate(birthday.getYear(),
                birthday.getMonthValue() - 1, birthday.getDayOfMonth());
        // Confirming closes the panel. The chosen birthday is 30 years ago plus one day, so the
        // 30th birthday is still a day away and the age shown later is 29.
        form.findViewById(R.id.addP_textView_inputOk).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.addP_linear_inputRoot).getVisibility());
        // 300 and 200 are the highest height and weight accepted; the next test shows that 301 and
        // 201 are rejected.
        type(form, R.id.addP_editText_height, "300");
        type(form, R.id.addP_editText_weight, "200");
        form.findViewById(R.id.title_button_menu).performClick();
        // no allergy given: the dialog offers "无"
        ShadowDialog.getLatestDialog().findViewById(R.id.promptS_textView_ok).performClick();
        // Lets the save request's answer be handled before the finish and the result are checked.
        settle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject saved = JSONObject.parseObject(call("center/myCaseHistory", "userId=" + userId))
                .getJSONArray("patient").getJSONObject(0);
        assertEquals("无", saved.getString("allergies"));
        // The server stores the birthday in LocalDate.toString's form, year-month-day.
        assertEquals(birthday.toString(), saved.getString("birthday"));

        // Hands the form's result back to the patients screen, since Robolectric does not deliver
        // it on its own.
        shadowOf(patients).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        assertEquals("李四", text(patients, R.id.case_textView_name));
        // Height is shown with "cm", and the age is worked out from the birthday: 29, as set
        // above.
        assertEquals("年龄: 29岁", text(patients, R.id.case_textView_age));
        assertEquals("身高: 300cm", text(patients, R.id.case_textView_height));
    }

    @Test
    public void theFormChecksItsFieldsInOrder() {
        logIn();
        AddPatientActivity form = open(AddPatientActivity.class, new Intent());
        View save = form.findViewById(R.id.title_button_menu);
        save.performClick();
        // Checks run name first, then birthday, height and weight, and each failure shows its own
        // toast and stops the save.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.addP_editText_name, "王五");
        save.performClick();
        assertEquals("请输入出生日期", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.addP_editText_birthday).performClick();
        // Confirming the picker without moving it accepts the default day as the birthday.
        form.findViewById(R.id.addP_textView_inputOk).performClick();
        type(form, R.id.addP_editText_height, "301");
        type(form, R.id.addP_editText_weight, "60");
        save.performClick();
        // 301 is one over the height limit; with 300 the first test saves.
        assertEquals("请输入正确身高", ShadowToast.getTextOfLatestToast());
        type(form, R.id.addP_editText_height, "170");
        type(form, R.id.addP_editText_weight, "201");
        save.performClick();
        assertEquals("请输入正确体重", ShadowToast.getTextOfLatestToast());
        type(form, R.id.addP_editText_weight, "60");
        type(form, R.id.addP_editText_allergy, "青霉素");
        save.performClick();
        settle();
        // an allergy given: saved at once, with no dialog
        assertTrue(form.isFinishing());
        // Either no dialog was ever made or the last one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDrawerSwitchesPatientsAndDeletingOneKeepsTheSelection() {
        String userId = logIn();
        String a = addPatient(userId, "甲");
        String b = addPatient(userId, "乙");
        addPatient(userId, "丙");
        // Only 乙 gets a case, so switching patients also changes the case list.
        call("center/changeMedical", "userId=" + userId + "&patientId=" + b + "&complain=" + encode("头痛三天"));
        PatientActivity patients = open(myTab(), R.id.user_textView_myCase, PatientActivity.class);
        // The first patient is selected on opening; 甲 has no case, so the list is empty.
        assertEquals("甲", text(patients, R.id.case_textView_name));
        ListView cases = (ListView) patients.findViewById(R.id.case_listView_cases);
        assertEquals(0, cases.getAdapter().getCount());

        patients.findViewById(R.id.case_imageButton_menu).performClick();
        ListView persons = (ListView) patients.findViewById(R.id.case_listView_persons);
        // Row 1 of the drawer is 乙, whose single case is listed with its complaint as the title.
        persons.performItemClick(null, 1, 1);
        settle();
        assertEquals("乙", text(patients, R.id.case_textView_name));
        assertEquals(1, cases.getAdapter().getCount());
        View row = cases.getAdapter().getView(0, null, cases);
        assertEquals("头痛三天", text(row, R.id.item_textView_caseTitle));

        persons.performItemClick(null, 2, 2);
        settle();
        assertEquals("丙", text(patients, R.id.case_textView_name));
        patients.findViewById(R.id.case_textView_manage).performClick();
        // Manage toggles an edit mode whose label reads 完成 while it is on.
        assertEquals("完成", text(patients, R.id.case_textView_manage));
        // delete 甲, above the selected 丙
        persons.getAdapter().getView(0, null, persons).findViewById(R.id.item_textView_pDelect).performClick();
        settle();
        // Three rows become two, and 丙 stays selected although its row moved from index 2 to 1.
        // The server no longer lists 甲's id.
        assertEquals(2, persons.getAdapter().getCount());
        assertEquals("丙", text(patients, R.id.case_textView_name));
        assertFalse(call("center/myCaseHistory", "userId=" + userId).contains("\"" + a + "\""));
    }

    @Test
    public void twoPatientsDeletedBeforeTheFirstAnswerAreTheOnesRemoved() throws InterruptedException {
        String userId = logIn();
        addPatient(userId, "甲");
        addPatient(userId, "乙");
        addPatient(userId, "丙");
        PatientActivity patients = open(myTab(), R.id.user_textView_myCase, PatientActivity.class);
        patients.findViewById(R.id.case_imageButton_menu).performClick();
        patients.findViewById(R.id.case_textView_manage).performClick();
        ListView persons = (ListView) patients.findViewById(R.id.case_listView_persons);
        // Both row views are built before any delete, so each stays bound to its own patient after
        // the list shrinks.
        View first = persons.getAdapter().getView(0, null, persons);
        View second = persons.getAdapter().getView(1, null, persons);
        first.findViewById(R.id.item_textView_pDelect).performClick();
        Thread.sleep(500); // 甲's answer waits, unhandled, while 乙 is deleted too
        second.findViewById(R.id.item_textView_pDelect).performClick();
        settle();
        // Only 丙 is left, so the second tap deleted 乙. Had the second row been looked up by
        // position after the first removal, it would have hit 丙.
        assertEquals(1, persons.getAdapter().getCount());
        assertEquals("丙", text(persons.getAdapter().getView(0, null, persons), R.id.item_textView_pName));
        assertEquals("丙", text(patients, R.id.case_textView_name));
    }
}
