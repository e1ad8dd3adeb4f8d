/*
 * Tops up the wallet by buying the recharge goods passed in the "goodsId" extra, for an amount the
 * user types. reqRecharge checks the amount and goods id, then posts both with the user id to
 * USER_BUY, the same endpoint used for buying doctor cards. It closes the screen once the order is
 * reported paid.
 */
package com.vellalia.patient.activity.user;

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
import com.vellalia.patient.vo.PayResultVo;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包充值，购买充值商品
 */
public class RechargeActivity extends Base2Activity {

	private static final String TAG = "RechargeActivity";

	private RechargeActivityListener mListener;
	private EditText recharge_editText_money;
	/** 充值商品，来自我的钱包 */
	private String goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		mListener = new RechargeActivityListener();
		goodsId = getIntent().getStringExtra("goodsId");
		initView();
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("充值");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);

		recharge_editText_money = (EditText) findViewById(R.id.recharge_editText_money);
		Button recharge_button_submit = (Button) findViewById(R.id.recharge_button_submit);
		recharge_button_submit.setOnClickListener(mListener);
	}

	/** 充值 */
	private void reqRecharge(final View view) {
		// The amount is sent as the trimmed text; only emptiness is checked here, not whether it
		// is a number.
		String amount = recharge_editText_money.getText().toString().trim();
		if (amount.isEmpty()) {
			ToastUtil.showShortToast(this, "请输入充值金额");
			return;
		}
		// Checked after the amount, so an empty box is reported first; a null goods id gives a
		// retry notice and no request.
		if (goodsId == null) {
			ToastUtil.showShortToast(this, "请稍后重试");
			return;
		}
		// Disabled only once both checks pass. The callback enables it again on any result, so
		// repeat taps cannot send duplicate orders in the meantime.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("goodsId", goodsId);
		params.put("amount", amount);
		appReqToPost(USER_BUY, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
				case REQ_OK:
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						PayResultVo payResultVo = JSONObject.parseObject(res, PayResultVo.class);
						// Only order_pay equal to 1 counts as recharged and closes the screen; any
						// other value shows an unpaid notice.
						if (payResultVo.getOrder_pay() == 1) {
							ToastUtil.showShortToast(RechargeActivity.this, "充值成功");
							RechargeActivity.this.finish();
						} else {
							ToastUtil.showShortToast(RechargeActivity.this, "订单未支付");
						}
						break;
					case FAILED:
					case SRVICEERR:
						ToastUtil.showShortToast(RechargeActivity.this, "请稍后重试");
						break;
					default:
						// Any other code shows the enum's own message.
						ToastUtil.showShortToast(RechargeActivity.this, commonEnum.getMessage());
						break;
					}
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(RechargeActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	class RechargeActivityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				RechargeActivity.this.finish();
				break;
			case R.id.recharge_button_submit:
				reqRecharge(v);
				break;
			default:
				break;
			}
		}
	}
}
