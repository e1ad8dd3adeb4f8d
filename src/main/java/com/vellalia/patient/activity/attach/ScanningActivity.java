/*
 * Takes a scanned code from a text box, sends it with the user id to USER_SCAN, and on success
 * opens ByCouponActivity with the server's reply. The click listener checks the input, reqScan
 * posts it, and the response callback decides between moving on and showing a message. The submit
 * button stays disabled while a request is in flight.
 */
package com.vellalia.patient.activity.attach;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫。Stand-in for the camera QR decoder (a device): the scanned code is typed into a text
 * box; the rest (scan.ap, then ByCouponActivity with the goods) is the app's own flow.
 */
public class ScanningActivity extends Base2Activity {

	private static final String TAG = "ScanningActivity";

	private ScanningActivityListener mListener;
	/**
	 * Kept as a field because the click listener reads it each time submit is pressed.
	 */
	private EditText scan_editText_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning);
		mListener = new ScanningActivityListener();
		initView();
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("扫一扫");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);

		scan_editText_code = (EditText) findViewById(R.id.scan_editText_code);
		Button scan_button_submit = (Button) findViewById(R.id.scan_button_submit);
		scan_button_submit.setOnClickListener(mListener);
	}

	/** 扫码结果提交，返回医生商品 */
	private void reqScan(final View view, String qrCode) {
		// Disabled to block repeat submissions of the same code; every response path re-enables it
		// first.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("qrCode", qrCode);
		appReqToPost(USER_SCAN, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
				case REQ_OK:
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						// The raw response, not a parsed object, goes in the "QRCode" extra, and
						// ByCouponActivity parses its goods list from it.
						startActivity(new Intent(ScanningActivity.this, ByCouponActivity.class).putExtra("QRCode", res));
						// Finishing removes this screen from the back stack, so leaving the card
						// screen skips past it.
						ScanningActivity.this.finish();
						break;
					case FAILED:
					case SRVICEERR:
						ToastUtil.showShortToast(ScanningActivity.this, "请稍后重试");
						break;
					default:
						// Codes other than success and the two generic failures show the enum's
						// own message.
						ToastUtil.showShortToast(ScanningActivity.this, commonEnum.getMessage());
						break;
					}
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(ScanningActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	class ScanningActivityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				ScanningActivity.this.finish();
				break;
			case R.id.scan_button_submit:
				// Trimmed so a code of only spaces counts as empty and is stopped here with a
				// prompt rather than sent.
				String qrCode = scan_editText_code.getText().toString().trim();
				if (qrCode.isEmpty()) {
					ToastUtil.showShortToast(ScanningActivity.this, "请输入二维码内容");
				} else {
					reqScan(v, qrCode);
				}
				break;
			default:
				break;
			}
		}
	}
}
