/*
 * Shows the user's QR code image, loaded from an address the server returns. onCreate changes the
 * screen brightness through brightnessTools, and onDestroy restores it, so the two calls stay
 * paired over the activity's life. The code is requested once, at creation, by posting the userId.
 * On success the image loads through the shared Volley ImageLoader into a NetworkImageView. Any
 * failure shows the inline error layout and hides the caption, and that layout's retry button
 * sends the request again.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.vellalia.patient.R;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.QRCodeVo;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心-我的二维码
 */
public class UserBarcodeActivity extends Base2Activity {

	private static final String TAG = "UserBarcodeActivity";
	
	/**
	 * One listener handles both the back button and the retry button, dispatched by view id.
	 */
	private UserBarcodeListener mListener;
	
	private NetworkImageView barcode_imageView_img;
	private TextView barcode_textView_myCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);
		initUtil();
		initView();
		
		// Requested only at creation, not in onResume, so after a failure only the retry button
		// brings a new attempt.
		getBarcodeData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the brightness change made in initUtil. Removing either call would leave the
		// screen at the wrong brightness.
		brightnessTools.closeBaseScreenBri(this);
	}

	private void initUtil() {
		mListener = new UserBarcodeListener();
		
        // 设置亮度
        brightnessTools.openBaseScreenBri(this, 153);
	}

	private void initView() {
		// include title
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("我的二维码");
		title_textView_content.setOnClickListener(mListener);
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);

		findViewById(R.id.barcode_include_title).getBackground()
				.setAlpha(255);
		// -------------------------------------------------------
		
		barcode_imageView_img = (NetworkImageView) findViewById(R.id.barcode_imageView_img);
		
		barcode_textView_myCode = (TextView) findViewById(R.id.barcode_textView_myCode);
		LayoutParams lp_barcode_textView_myCode = (LayoutParams) barcode_textView_myCode
				.getLayoutParams();
		lp_barcode_textView_myCode.topMargin = sizeToWin(200);
		barcode_textView_myCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(36));
		
		// The retry button belongs to the barcode_linear_err layout inside this screen's own
		// content, so it can be found directly by id.
		Button failed_button_update = (Button) findViewById(R.id.failed_button_update);
		failed_button_update.setOnClickListener(mListener);
	}
	
	private void getBarcodeData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		
		appReqToPost(ApiUrl.USER_GETQRCODE, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					showMyBarcode(res);
					break;
				case REQ_ERR:// 网络超时
					ToastUtil.showShortToast(UserBarcodeActivity.this, "请稍后重试");
					// 显示网络异常界面
					findViewById(R.id.barcode_linear_err).setVisibility(View.VISIBLE);
					barcode_textView_myCode.setVisibility(View.GONE);
					
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void showMyBarcode(String res) {
		Log.i(TAG, "-----------------res:"  + res);
		// 2.1 解析数据

		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message
				.getCode());
		switch (commonEnum) {
		case SUCCESS:
			// 2.2 成功
			findViewById(R.id.barcode_linear_err).setVisibility(View.GONE);
			barcode_textView_myCode.setVisibility(View.VISIBLE);
			
			QRCodeVo codeVo = JSONObject.parseObject(res,
					QRCodeVo.class);
			
			// A fixed query suffix is appended to the server's address before loading. An image
			// address that already has a query string would then contain two "?" characters.
			String codeUrl = codeVo.getQrcode() + "?imageView2/1/w/500/h/500";
			
			ImageLoader loader = VolleyHepler.getInstance().getImageLoader();
			// NetworkImageView loads and shows the image itself through the given ImageLoader.
			// Setting a new address on retry replaces the earlier request.
			barcode_imageView_img.setImageUrl(codeUrl, loader);
			
			break;
		case FAILED:
			findViewById(R.id.barcode_linear_err).setVisibility(View.VISIBLE);
			barcode_textView_myCode.setVisibility(View.GONE);
			
			ToastUtil.showShortToast(UserBarcodeActivity.this, "请稍后重试");
			break;
		case SRVICEERR:
			findViewById(R.id.barcode_linear_err).setVisibility(View.VISIBLE);
			barcode_textView_myCode.setVisibility(View.GONE);
			
			ToastUtil.showShortToast(UserBarcodeActivity.this, "请稍后重试");
			break;
		default:
			break;
		}
	}
	
	class UserBarcodeListener implements OnClickListener {

		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				UserBarcodeActivity.this.finish();
				break;
			case R.id.failed_button_update:
				// Sends the request again. On the next reply the views go back to the success or
				// error state.
				getBarcodeData();
			default:
				break;				
			}
		}
	}
}
