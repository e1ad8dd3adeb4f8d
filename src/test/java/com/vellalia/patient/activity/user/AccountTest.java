/*
 * Drives registration, login and password reset end to end against the Server helper, the local
 * checks of the three forms, and the country picker's result. Verification codes reach the app
 * through Inbox, a content provider registered under the "sms" authority before each test.
 * receiveCode() writes the server's last code for a phone into Inbox and expects the open screen
 * to copy it into its code field. smsObservers() shows whether a destroyed screen left its SMS
 * listener registered. The "user" shared preferences show what a successful login or registration
 * stored.
 */
package com.vellalia.patient.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.util.ApiUrl;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

/** J13 register, J14 log in, J15 reset password, the three forms' rules, and the form's country picker (J29 SelectLocActivity). */
public class AccountTest extends AppTestCase {

    /** The phone's SMS inbox: the newest message first, as SmsContent reads it. */
    public static class Inbox extends ContentProvider {
        /**
         * Holds message bodies in arrival order; query() hands them back newest first.
         */
        private final List<String> bodies = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Offers only a "body" column and returns every message, whatever projection,
            // selection or sort order the caller asks for.
            MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
            for (int i = bodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[] { bodies.get(i) });
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // notifyChange is what wakes a screen's ContentObserver. Without it, an inserted code
            // would never reach the form.
            bodies.add(values.getAsString("body"));
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void inbox() {
        // Registered before each test, so the app's SMS queries resolve to a new Inbox and no
        // message from an earlier test can be read.
        Robolectric.setupContentProvider(Inbox.class, "sms");
    }

    /** The SMS gateway's code for this phone arrives in the inbox. */
    private static String receiveCode(String phone) {
        // The code is wrapped in surrounding text, so the screen has to pick it out of the message
        // body.
        String captcha = stubs.server.Server.lastCaptcha(phone);
        ContentValues sms = new ContentValues();
        sms.put("body", "您的验证码是 " + captcha + "，10分钟内有效。");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        settle();
        return captcha;
    }

    /** The listeners on the SMS store that a screen left behind. */
    private static Collection<ContentObserver> smsObservers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Uri.parse("content://sms/"));
    }

    private static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void registerFromTheMyTabReadsTheTextedCodeAndLogsIn() {
        ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
        // The user line on the my tab, tapped while logged out, leads through LoginSelectActivity
        // to registration.
        click(main.get(), R.id.main_radioButton_userPage);
        click(main.get(), R.id.user_textView_user);
        LoginSelectActivity select = next(main.get(), LoginSelectActivity.class);
        click(select, R.id.loginSelect_button_reg);
        ActivityController<RegisterActivity> regPage = launch(RegisterActivity.class, started(select, RegisterActivity.class));
        RegisterActivity reg = regPage.get();

        String taken = newPhone();
        // A phone that is already registered is refused when a code is requested, and the code
        // field stays hidden. A 7-digit number is then refused as malformed.
        register(taken, "abc123");
        type(reg, R.id.register_editText_phone, taken);
        click(reg, R.id.register_button_getCode);
        assertToast("手机号码已注册");
        assertEquals(View.GONE, reg.findViewById(R.id.register_editText_code).getVisibility());
        type(reg, R.id.register_editText_phone, "1390000");
        click(reg, R.id.register_button_getCode);
        assertToast("手机号码有误");

        String phone = newPhone();
        type(reg, R.id.register_editText_phone, phone);
        click(reg, R.id.register_button_getCode);
        assertToast("获取验证码成功");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.register_editText_code).getVisibility());
        Button getCode = (Button) reg.findViewById(R.id.register_button_getCode);
        // A successful code request starts a 60-second countdown on the button and makes the
        // button unclickable.
        assertEquals("请等待(60)秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        // A wrong code is refused, and the screen stays open.
        type(reg, R.id.register_editText_code, "12345");
        type(reg, R.id.register_editText_password, "abc123");
        click(reg, R.id.register_button_register);
        assertToast("验证码有误");
        assertFalse(reg.isFinishing());

        // The code arrives only through the inbox, and it must be in the code field before
        // register is tapped.
        String captcha = receiveCode(phone);
        assertEquals(captcha, text(reg, R.id.register_editText_code));
        click(reg, R.id.register_button_register);
        assertToast("注册成功");
        assertTrue(ApiUrl.USER_REGIST.startsWith("https://")); // phone, password and code went over TLS
        // Success finishes both the register screen and the login choice beneath it, and stores
        // the phone and a non-empty userId.
        assertTrue(reg.isFinishing() && select.isFinishing());
        regPage.destroy();
        // Once the screen is destroyed, no SMS observer may be left.
        assertTrue(smsObservers().isEmpty());
        assertEquals(phone, user().getString("userPhone", null));
        assertFalse(user().getString("userId", "").isEmpty());

        // The pause and resume make the my tab read the stored user again and show the phone.
        main.pause().resume();
        assertEquals(phone, text(main.get(), R.id.user_textView_user));
        // The countdown runs on the main looper's clock. Advancing it by 61 s, past the 60 s
        // count, brings back the retry text and makes the button clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void logInFromTheLoginGateOpensTheWaitingPage() {
        String phone = newPhone();
        register(phone, "abc123");
        ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
        click(main.get(), R.id.main_radioButton_userPage);
        // While logged out, the my-doctor line leads to the login gate. After login, resuming
        // MainActivity opens MyDoctorActivity.
        click(main.get(), R.id.user_textView_myDoctor);
        LoginSelectActivity select = next(main.get(), LoginSelectActivity.class);
        click(select, R.id.loginSelect_button_login);
        LoginActivity login = next(select, LoginActivity.class);

        EditText password = (EditText) login.findViewById(R.id.login_editText_password);
        // The show control switches the password field's input type, and a second tap switches it
        // back.
        click(login, R.id.login_view_show);
        assertEquals(144, password.getInputType());
        click(login, R.id.login_view_show);
        assertEquals(129, password.getInputType());

        click(login, R.id.login_linear_clause);
        WebViewActivity clause = next(login, WebViewActivity.class);
        assertTrue(shadowOf((WebView) clause.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/pages/agreement.html"));

        // An unknown phone and a wrong password each get their own refusal, and neither stores a
        // userId.
        type(login, R.id.login_editText_number, newPhone());
        type(login, R.id.login_editText_password, "abc123");
        click(login, R.id.login_button_submit);
        assertToast("用户不存在");
        type(login, R.id.login_editText_number, phone);
        type(login, R.id.login_editText_password, "abc1234");
        click(login, R.id.login_button_submit);
        assertToast("手机号或密码不正确");
        assertEquals(null, user().getString("userId", null));

        type(login, R.id.login_editText_password, "abc123");
        click(login, R.id.login_button_submit);
        assertToast("登陆成功");
        assertTrue(ApiUrl.USER_LOGIN.startsWith("https://")); // the password went over TLS
        // A successful login finishes both the login screen and the choice screen, and stores the
        // phone.
        assertTrue(login.isFinishing() && select.isFinishing());
        assertEquals(phone, user().getString("userPhone", null));

        main.pause().resume();
        next(main.get(), MyDoctorActivity.class);
    }

    @Test
    public void resetPasswordNeedsARegisteredPhoneAndItsCodeThenTheNewPasswordLogsIn() {
        String phone = newPhone();
        register(phone, "abc123");
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.login_textView_forgotPwd);
        ActivityController<SeekPWDActivity> seekPage = launch(SeekPWDActivity.class, started(login, SeekPWDActivity.class));
        SeekPWDActivity seek = seekPage.get();

        // An unregistered phone is refused, and the code field stays hidden.
        type(seek, R.id.seekPwd_editText_phone, newPhone());
        click(seek, R.id.seekPwd_button_getCode);
        assertToast("手机号码未注册");
        assertEquals(View.GONE, seek.findViewById(R.id.seekPwd_editText_code).getVisibility());

        type(seek, R.id.seekPwd_editText_phone, phone);
        click(seek, R.id.seekPwd_button_getCode);
        assertToast("获取验证码成功");
        assertEquals(View.VISIBLE, seek.findViewById(R.id.seekPwd_button_submit).getVisibility());
        // Once the countdown is over a second request is allowed. Two requests have now been made,
        // and both of their SMS listeners must be gone by the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(seek, R.id.seekPwd_button_getCode); // a new code once the countdown is over
        assertToast("获取验证码成功");
        // The code typed here is wrong, so the submit is refused.
        type(seek, R.id.seekPwd_editText_code, "12345");
        type(seek, R.id.seekPwd_editText_password, "xyz789");
        click(seek, R.id.seekPwd_button_submit);
        assertToast("验证码有误");

        // Clearing the code field first means the value checked after receiveCode can only have
        // come from the inbox. The password typed earlier must survive the fill.
        type(seek, R.id.seekPwd_editText_code, "");
        String captcha = receiveCode(phone);
        assertEquals(captcha, text(seek, R.id.seekPwd_editText_code));
        assertEquals("xyz789", text(seek, R.id.seekPwd_editText_password));
        click(seek, R.id.seekPwd_button_submit);
        assertToast("修改成功,请重新登陆");
        assertTrue(seek.isFinishing());
        seekPage.destroy();
        assertTrue(smsObservers().isEmpty()); // none of the two requests' SMS listeners stays

        // After the reset, the old password fails and the new one logs in.
        type(login, R.id.login_editText_number, phone);
        type(login, R.id.login_editText_password, "abc123");
        click(login, R.id.login_button_submit);
        assertToast("手机号或密码不正确");
        type(login, R.id.login_editText_password, "xyz789");
        click(login, R.id.login_button_submit);
        assertToast("登陆成功");
    }

    @Test
    public void theFormsRefuseWhatTheirRulesRefuse() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // Each row is phone, password and expected toast. The rows cover an empty phone, one of 7
        // digits, an 11-digit number the format check rejects, an empty password, and a
        // 5-character password below the 6 to 16 range.
        String[][] loginCases = { { "", "abc123", "请输入手机号" }, { "1390000", "abc123", "手机号不能少于11位" },
                { "12345678901", "abc123", "请输入正确的手机号码" }, { "13900000000", "", "请输入密码" },
                { "13900000000", "abc12", "密码不能少于6位或者大于16位" } };
        for (String[] c : loginCases) {
            type(login, R.id.login_editText_number, c[0]);
            type(login, R.id.login_editText_password, c[1]);
            login.findViewById(R.id.login_button_submit).performClick(); // a refusal asks no server
            assertToast(c[2]);
        }
        // None of the refusals stored a login.
        assertEquals(null, user().getString("userId", null));

        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        // A code request with an empty phone is refused before anything else is checked.
        reg.findViewById(R.id.register_button_getCode).performClick();
        assertToast("请输入手机号");
        // Rows are phone, code, password and toast. The code is checked after the phone and before
        // the password, and the short-phone message differs from the login form's.
        String[][] regCases = { { "", "1", "abc123", "请输入手机号" }, { "1390000", "1", "abc123", "手机号必须是11位" },
                { "12345678901", "1", "abc123", "请输入正确的手机号码" },
                { "13900000000", "", "abc123", "请输入验证码" }, { "13900000000", "1", "", "请输入密码" },
                { "13900000000", "1", "abc12", "密码不能少于6位或者大于16位" } };
        for (String[] c : regCases) {
            type(reg, R.id.register_editText_phone, c[0]);
            type(reg, R.id.register_editText_code, c[1]);
            type(reg, R.id.register_editText_password, c[2]);
            reg.findViewById(R.id.register_button_register).performClick();
            assertToast(c[3]);
        }

        SeekPWDActivity seek = open(SeekPWDActivity.class, new Intent());
        seek.findViewById(R.id.seekPwd_button_getCode).performClick();
        assertToast("请输入手机号");
        // The reset form takes the same rows as registration, but its short-phone message is the
        // login form's.
        String[][] seekCases = { { "", "1", "abc123", "请输入手机号" }, { "1390000", "1", "abc123", "手机号不能少于11位" },
                { "12345678901", "1", "abc123", "请输入正确的手机号码" }, { "13900000000", "", "abc123", "请输入验证码" },
                { "13900000000", "1", "", "请输入密码" }, { "13900000000", "1", "abc12", "密码不能少于6位或者大于16位" } };
        for (String[] c : seekCases) {
            type(seek, R.id.seekPwd_editText_phone, c[0]);
            type(seek, R.id.seekPwd_editText_code, c[1]);
            type(seek, R.id.seekPwd_editText_password, c[2]);
            seek.findViewById(R.id.seekPwd_button_submit).performClick();
            assertToast(c[3]);
        }
        // The refusals leave both screens open.
        assertFalse(reg.isFinishing() || seek.isFinishing());
    }

    @Test
    public void theLocationPickerHandsBackTheChosenCountryAndCode() {
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        click(reg, R.id.regiest_editText_loc);
        // The location field starts the picker for a result. That request intent is used both to
        // open the picker and to hand its result back.
        Intent request = shadowOf(reg).getNextStartedActivityForResult().intent;
        SelectLocActivity loc = open(SelectLocActivity.class, request);
        ListView list = (ListView) loc.findViewById(R.id.loc_listView_list);
        // The picker lists two entries, and position 1 is picked, which must finish the picker
        // with RESULT_OK.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        assertTrue(loc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());

        assertEquals("澳大利亚", shadowOf(loc).getResultIntent().getStringExtra("country"));
        assertEquals("+61", shadowOf(loc).getResultIntent().getStringExtra("code"));
        // The picker's result intent is passed to RegisterActivity through receiveResult, together
        // with the original request. The form then shows a label before the country, and the code
        // followed by a separator.
        shadowOf(reg).receiveResult(request, Activity.RESULT_OK, shadowOf(loc).getResultIntent());
        assertEquals("手机归属地  澳大利亚", text(reg, R.id.regiest_editText_loc));
        assertEquals("+61 | ", text(reg, R.id.register_textView_locCode));
    }
}
