/*
 * Lists the user's coupons and activates new ones by code. getCouponData fetches the list on start
 * and again after each successful activation. It refills the coupons list that CouponAdapter
 * shares, then tells the adapter to refresh. reqActivate checks the typed code, posts it, and on
 * success clears the box and reloads.
 */
package com.vellalia.patient.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.CouponAdapter;
import com.vellalia.patient.entity.Coupon;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.CouponListVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 */
public class CouponActivity extends Base2Activity {

	private static final String TAG = "CouponActivity";

	private CouponActivityListener mListener;
	/**
	 * The same list object the adapter was given in initView. It is refilled in place and never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<Coupon> coupons;
	private CouponAdapter couponAdapter;
	private EditText coupon_editText_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// initUtil must come first, because initView passes coupons and mListener, which initUtil
		// creates.
		initUtil();
		initView();
		// Called from onCreate, so the list loads each time the screen is created.
		getCouponData();
	}

	private void initUtil() {
		mListener = new CouponActivityListener();
		coupons = new ArrayList<Coupon>();
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("我的优惠券");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);

		coupon_editText_code = (EditText) findViewById(R.id.coupon_editText_code);
		Button coupon_button_activate = (Button) findViewById(R.id.coupon_button_activate);
		coupon_button_activate.setOnClickListener(mListener);

		ListView coupon_listView_list = (ListView) findViewById(R.id.coupon_listView_list);
		couponAdapter = new CouponAdapter(this, coupons);
		coupon_listView_list.setAdapter(couponAdapter);
	}

	/** 获取优惠券 */
	private void getCouponData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		appReqToPost(GETCOUPON, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						CouponListVo couponListVo = JSONObject.parseObject(res, CouponListVo.class);
						// Cleared before adding, so reloads after an activation do not duplicate
						// coupons; a null list from the server leaves the list empty.
						coupons.clear();
						if (couponListVo.getList() != null) {
							coupons.addAll(couponListVo.getList());
						}
						couponAdapter.updateListData(true);
						break;
					// Unlike activation, every non-success code here shows the same retry notice.
					default:
						ToastUtil.showShortToast(CouponActivity.this, "请稍后重试");
						break;
					}
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(CouponActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	/** 激活优惠券 */
	private void reqActivate(final View view) {
		// Trimmed so a code of only spaces is stopped before any request.
		String code = coupon_editText_code.getText().toString().trim();
		if (code.isEmpty()) {
			ToastUtil.showShortToast(this, "请输入优惠码");
			return;
		}
		// Disabled only after validation, so an empty code never leaves the button stuck; the
		// callback enables it on every result.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("code", code);
		appReqToPost(ACTIVATECOUPON, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
				case REQ_OK:
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						ToastUtil.showShortToast(CouponActivity.this, "激活成功");
						coupon_editText_code.setText("");
						// Reloading from the server is how the newly activated coupon shows up in
						// the list.
						getCouponData();
						break;
					case FAILED:
					case SRVICEERR:
						// Generic failures get a retry notice; other codes fall through to the
						// enum's message below.
						ToastUtil.showShortToast(CouponActivity.this, "请稍后重试");
						break;
					default:
						// 优惠券不存在、已使用、已过期
						ToastUtil.showShortToast(CouponActivity.this, commonEnum.getMessage());
						break;
					}
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(CouponActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	class CouponActivityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				CouponActivity.this.finish();
				break;
			case R.id.coupon_button_activate:
				reqActivate(v);
				break;
			default:
				break;
			}
		}
	}
}
