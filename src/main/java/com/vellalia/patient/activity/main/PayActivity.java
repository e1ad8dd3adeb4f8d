/*
 * Shows an order's id and patient, runs a fifteen-minute countdown, and pays the order through one
 * of two payment endpoints. Each pay button calls reqPay with its endpoint, and the response goes
 * to analysisPayData. That method opens CaseActivity to fill in the case when the order is paid or
 * costs nothing. When the countdown ends both buttons are disabled, and onDestroy cancels the
 * countdown.
 */
package com.vellalia.patient.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.CaseActivity;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.service.TimeCount;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.PayResultVo;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付订单（预约第3步）
 */
public class PayActivity extends Base2Activity {

	private static final String TAG = "PayActivity";

	/** 支付时限 15分钟 */
	private static final long PAY_TIME = 15 * 60 * 1000;

	private PayActivityListener mListener;
	private TimeCount timeCount;

	private String orderId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initUtil();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer ticks or disables buttons once the screen is gone.
		timeCount.cancel();
	}

	private void initUtil() {
		mListener = new PayActivityListener();
		// 无action为预约流程，"update"为支付未完成的订单
		orderId = getIntent().getStringExtra("orderId");
		userName = getIntent().getStringExtra("userName");
		// 预约完成后由CaseActivity关闭
		mApplication.addActivity(this);
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("支付(3/3)");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);

		TextView pay_textView_orderId = (TextView) findViewById(R.id.pay_textView_orderId);
		pay_textView_orderId.setText("订单号：" + orderId);
		TextView pay_textView_userName = (TextView) findViewById(R.id.pay_textView_userName);
		if (userName != null) {
			pay_textView_userName.setText("就诊人：" + userName);
		} else {
			pay_textView_userName.setVisibility(View.GONE);
		}

		// Final so the countdown's onFinish, created below, can disable them.
		final Button pay_button_ali = (Button) findViewById(R.id.pay_button_ali);
		pay_button_ali.setOnClickListener(mListener);
		final Button pay_button_wx = (Button) findViewById(R.id.pay_button_wx);
		pay_button_wx.setOnClickListener(mListener);

		// 订单倒计时，超时不能再支付
		TextView pay_textView_time = (TextView) findViewById(R.id.pay_textView_time);
		timeCount = new TimeCount(PAY_TIME, 1000, pay_textView_time, "请在 ", " 内完成支付") {
			@Override
			public void onFinish() {
				super.onFinish();
				pay_button_ali.setEnabled(false);
				pay_button_wx.setEnabled(false);
			}
		};
		// Started here, so the time limit runs from the moment the screen is created, not from the
		// first pay tap.
		timeCount.start();
	}

	/**
	 * 支付订单
	 *
	 * @param payUrl MAKE_PAY_ALI 或 MAKE_PAY_WX
	 */
	private void reqPay(final View view, String payUrl) {
		// Disabled during the request so one tap sends one payment call; the callback enables it
		// again on any result.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("orderId", orderId);
		appReqToPost(payUrl, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
				case REQ_OK:
					analysisPayData(res);
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(PayActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	private void analysisPayData(String res) {
		AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
		case SUCCESS:
			PayResultVo payResultVo = JSONObject.parseObject(res, PayResultVo.class);
			// Only order_pay equal to 1 leads on to the case. A success code with any other value
			// leaves the order unpaid on this screen.
			if (payResultVo.getOrder_pay() == 1) {
				toCase();
			} else {
				ToastUtil.showShortToast(this, "订单未支付");
			}
			break;
		case CODE_ORDER_ZERO:// 价格为0,无需第三方支付
			toCase();
			break;
		case FAILED:
		case SRVICEERR:
			ToastUtil.showShortToast(this, "请稍后重试");
			break;
		default:
			// Any other code shows the text the enum carries for it.
			ToastUtil.showShortToast(this, commonEnum.getMessage());
			break;
		}
	}

	/** 支付完成，填写病例 */
	private void toCase() {
		// This screen is not finished here, so it stays behind CaseActivity.
		startActivity(new Intent(this, CaseActivity.class).setAction("addCase_order").putExtra("orderId", orderId));
	}

	class PayActivityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				PayActivity.this.finish();
				break;
			case R.id.pay_button_ali:
				reqPay(v, MAKE_PAY_ALI);
				break;
			case R.id.pay_button_wx:
				reqPay(v, MAKE_PAY_WX);
				break;
			default:
				break;
			}
		}
	}
}
