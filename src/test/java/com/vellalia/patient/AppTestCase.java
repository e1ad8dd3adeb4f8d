package com.vellalia.patient;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSONObject;
import com.vellalia.patient.volly.VolleyHepler;

import android.content.Context;
import android.os.Looper;

/**
 * The tests' common ground: the stand-in server (one per JVM), a phone-sized screen, waiting for the
 * server's answers, and a registered, logged-in user for the jobs behind the login gate.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    protected static final String SERVER = System.getProperty("vellalia.server");
    private static int phones = (int) (System.nanoTime() % 1000000);

    /**
     * Each test is a new run of the app, as a new process would be: Volley's image loader, a static
     * singleton, would otherwise keep the last test's pending delivery and deliver no more images.
     */
    @Before
    public void newImageLoader() throws Exception {
        Field instance = VolleyHepler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the server's answers arrive and the main looper run what they start. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A new phone number that no user has yet. */
    protected static String newPhone() {
        return "139" + String.format("%08d", phones++ % 100000000);
    }

    /** Registers a user at the server (captcha from its SMS gateway) and returns its answer ({id, phone}). */
    protected static JSONObject register(String phone, String password) {
        call("login/sendSMSCaptcha", "phone=" + phone);
        String captcha = stubs.server.Server.lastCaptcha(phone);
        return JSONObject.parseObject(call("login/regist",
                "phone=" + phone + "&password=" + password + "&captcha=" + captcha));
    }

    /** Registers a user and logs the app in as it, as LoginActivity does; returns the user id. */
    protected static String logIn() {
        String phone = newPhone();
        String userId = register(phone, "abc123").getString("id");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("userPhone", phone).commit();
        return userId;
    }

    /** A POST of a form to the server's api (e.g. "login/login"), as the app sends it; returns the body. */
    protected static String call(String api, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/vellalia/api/" + api + ".ap").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
