/*
 * Watches the SMS store. On any change it reads the newest inbox message, pulls out the first
 * standalone run of 4 to 8 digits and puts it in the EditText with the caret at the end.
 */
package com.vellalia.patient.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * 短信验证码自动填写：短信库变化时读取收件箱最新一条短信，取出其中的验证码填入输入框。
 */
public class SmsContent extends ContentObserver {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/** 4 至 8 位的独立数字串 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	private Activity activity;
	private EditText editText;

	public SmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(SMS_INBOX,
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null)
			return;
		try {
			// Only the newest message is read, so an older code is not filled in.
			if (cursor.moveToFirst()) {
				String body = cursor.getString(0);
				if (body != null) {
					// The lookarounds forbid a digit on either side: "code 123456, valid 5 min"
					// yields 123456, while an 11-digit run yields nothing.
					Matcher matcher = CODE.matcher(body);
					if (matcher.find()) {
						editText.setText(matcher.group(1));
						editText.setSelection(editText.getText().length());
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
}
