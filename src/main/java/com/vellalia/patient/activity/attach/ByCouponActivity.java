/*
 * Shows the doctor cards that came in the "QRCode" extra and buys the one the user checks.
 * initUtil fills goodsList from that extra before initView hands the same list to ByCouponAdapter,
 * so the order of those two calls matters. The adapter's select callback stores the checked row in
 * mPosition. The buy button sends that row's goods id to USER_BUY, and a paid order closes the
 * screen.
 */
package com.vellalia.patient.activity.attach;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.ByCouponAdapter;
import com.vellalia.patient.entity.ScanningGoods;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.PayResultVo;
import com.vellalia.patient.vo.ScanningGoodsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买医生卡，商品来自医生详情或扫码
 */
public class ByCouponActivity extends Base2Activity {

	private static final String TAG = "ByCouponActivity";

	private ByCouponListener mListener;
	private List<ScanningGoods> goodsList;
	/**
	 * Index into goodsList of the checked card, or -1 when none is checked; the buy button refuses
	 * to send while it is -1.
	 */
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_by_coupon);
		initUtil();
		initView();
	}

	private void initUtil() {
		mListener = new ByCouponListener();
		goodsList = new ArrayList<ScanningGoods>();
		// The extra holds the whole JSON response ScanningActivity got from USER_SCAN. If it
		// parses to nothing or carries no goods, the list stays empty and no card can be chosen.
		ScanningGoodsVo goodsVo = JSONObject.parseObject(getIntent().getStringExtra("QRCode"), ScanningGoodsVo.class);
		if (goodsVo != null && goodsVo.getGoods() != null) {
			goodsList.addAll(goodsVo.getGoods());
		}
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("医生卡");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);

		ListView byCoupon_listView_goods = (ListView) findViewById(R.id.byCoupon_listView_goods);
		ByCouponAdapter adapter = new ByCouponAdapter(this, goodsList);
		adapter.setOnSelectChangeListener(mListener);
		byCoupon_listView_goods.setAdapter(adapter);

		Button byCoupon_button_buy = (Button) findViewById(R.id.byCoupon_button_buy);
		byCoupon_button_buy.setOnClickListener(mListener);
	}

	/** 购买选中的医生卡 */
	private void reqBuy(final View view) {
		// Disabled so a second tap cannot send a duplicate purchase; the callback enables it again
		// on every outcome.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("goodsId", goodsList.get(mPosition).getId());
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
						// A success code alone is not enough. Only order_pay equal to 1 counts as
						// bought and finishes the screen; any other value leaves the user here
						// with an unpaid notice.
						if (payResultVo.getOrder_pay() == 1) {
							ToastUtil.showShortToast(ByCouponActivity.this, "购买成功");
							ByCouponActivity.this.finish();
						} else {
							ToastUtil.showShortToast(ByCouponActivity.this, "订单未支付");
						}
						break;
					case FAILED:
					case SRVICEERR:
						ToastUtil.showShortToast(ByCouponActivity.this, "请稍后重试");
						break;
					default:
						// Any other code shows the message the enum carries for it.
						ToastUtil.showShortToast(ByCouponActivity.this, commonEnum.getMessage());
						break;
					}
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(ByCouponActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	class ByCouponListener implements View.OnClickListener, ByCouponAdapter.OnSelectChangeListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				ByCouponActivity.this.finish();
				break;
			case R.id.byCoupon_button_buy:
				// -1 means nothing is checked, so the user is prompted instead of a request going
				// out with no goods id.
				if (mPosition == -1) {
					ToastUtil.showShortToast(ByCouponActivity.this, "请选择医生卡");
				} else {
					reqBuy(v);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void OnSelectChange(CompoundButton buttonView, boolean isChecked, int position) {
			// 选中的一项，取消选中则无
			mPosition = isChecked ? position : -1;
		}
	}
}
