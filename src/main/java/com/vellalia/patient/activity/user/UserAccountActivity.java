/*
 * Shows the user's wallet: a balance and a list of account records. The balance passed in the
 * "balance" extra is shown at once, and every onResume posts the userId to the wallet endpoint. A
 * successful reply refills the shared records list behind the adapter, replaces the balance text
 * and stores goodsId, which the recharge button passes to RechargeActivity. Failures or an empty
 * list swap an error or empty layout in beside the ListView. The error layout's retry button
 * requests the data again. One listener serves every button and dispatches by view id.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.AccountInfoAdapter;
import com.vellalia.patient.entity.Records;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.UserAccountVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户中心
 */
public class UserAccountActivity extends Base2Activity {

	private static final String TAG = "UserAccountActivity";
	/**
	 * One instance serves the back button, the title, the recharge button and the retry button,
	 * and onClick tells them apart by view id.
	 */
	private UserAccountListener mListener;

	/**
	 * The same list instance is handed to the adapter, so it must be changed in place
	 * (clear/addAll) and never reassigned, or the adapter keeps showing the old list.
	 */
	private List<Records> records;
	/**
	 * Starts as the intent extra and is replaced by the server value after each successful
	 * response.
	 */
	private String balance;
	/**
	 * Holds null until a successful response fills it in, and is sent to RechargeActivity as the
	 * "goodsId" extra.
	 */
	private String goodsId;

	private AccountInfoAdapter accountAdapter;
	// 顶部条目
	private TextView money_textView_balance;
	private ListView money_listView_record;

	/**
	 * Both placeholder views are inflated without a parent and are attached to the ListView's
	 * parent only when setListEmptyView needs them.
	 */
	private View layout_data_failed;
	private View layout_data_null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		// initUtil must run before initView, because initView reads mListener, balance and
		// records.
		initUtil();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume, not only in onCreate, means the balance and records reload when
		// the user comes back from RechargeActivity.
		getAccountData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initUtil() {
		mListener = new UserAccountListener();
		records = new ArrayList<Records>();
		// May be null if the caller gave no extra; initView then leaves the balance text as the
		// layout defines it.
		balance = getIntent().getStringExtra("balance");
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("我的钱包");
		title_textView_content.setOnClickListener(mListener);
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		
		title_button_menu.setVisibility(View.GONE);

		// An alpha of 255 makes the title bar background fully opaque.
		findViewById(R.id.money_include_title).getBackground()
				.setAlpha(255);

		// ---------------------------------------------------------
		
		LinearLayout money_linear_topRoot = (LinearLayout) findViewById(R.id.money_linear_topRoot);
		LayoutParams lp_money_linear_topRoot = (LayoutParams) money_linear_topRoot
				.getLayoutParams();
		lp_money_linear_topRoot.height = sizeToWin(246);
		
		TextView money_textView_balancePro = (TextView) findViewById(R.id.money_textView_balancePro);
		LayoutParams lp_money_textView_balancePro = (LayoutParams) money_textView_balancePro
				.getLayoutParams();
		lp_money_textView_balancePro.topMargin = sizeToWin(30);
		lp_money_textView_balancePro.bottomMargin = sizeToWin(20);
		money_textView_balancePro.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		money_textView_balance = (TextView) findViewById(R.id.money_textView_balance);
		money_textView_balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// The server balance overwrites this text later, so this only covers the time before the
		// first response.
		if (balance != null) {
			money_textView_balance.setText("¥ " + balance);
		}
		
		Button money_button_recharge = (Button) findViewById(R.id.money_button_recharge);
		LayoutParams lp_money_button_recharge = (LayoutParams) money_button_recharge
				.getLayoutParams();
		lp_money_button_recharge.height = sizeToWin(58);
		lp_money_button_recharge.width = sizeToWin(180);
		lp_money_button_recharge.topMargin = sizeToWin(30);
		money_button_recharge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		money_button_recharge.setOnClickListener(mListener);
		
		// ---------------------------------------------------------
		
		
		View money_view_line1 = findViewById(R.id.money_view_line1);
		LayoutParams lp_money_view_line1 = (LayoutParams) money_view_line1
				.getLayoutParams();

		lp_money_view_line1.topMargin = sizeToWin(18);

		money_listView_record = (ListView) findViewById(R.id.money_listView_record);
		money_listView_record.setPadding(sizeToWin(20), 0, 0, 0);
		
		// The adapter reads the records list shared with analysisAccountData, which is why that
		// method calls notifyDataSetChanged after refilling it.
		accountAdapter = new AccountInfoAdapter(this, records);
		money_listView_record.setAdapter(accountAdapter);
		
		layout_data_failed = LayoutInflater.from(this).inflate(
				R.layout.layout_data_failed, null);
		Button failed_button_update = (Button) layout_data_failed
				.findViewById(R.id.failed_button_update);
		failed_button_update.setOnClickListener(mListener);
		
		layout_data_null = LayoutInflater.from(this).inflate(
				R.layout.layout_data_null, null);
		
		// 检测网络 是否可以获取数据
		if (!AppUtil.isNetworkConnected(this)) {
			setListEmptyView(1);
		}
	}
	
	/** type 1 网络出错 2 数据为空 */
	private void setListEmptyView(int type) {

		((ViewGroup) money_listView_record.getParent())
				.removeView(layout_data_failed);
		((ViewGroup) money_listView_record.getParent())
				.removeView(layout_data_null);

		// Both views are removed first because adding a view that already has a parent throws
		// IllegalStateException, so repeated calls are safe. A type other than 1 or 2 only removes
		// them. setEmptyView shows the chosen view only while the adapter has no rows.
		switch (type) {
		case 1:
			((ViewGroup) money_listView_record.getParent())
					.addView(layout_data_failed);
			money_listView_record
					.setEmptyView(layout_data_failed);
			break;
		case 2:
			((ViewGroup) money_listView_record.getParent())
			.addView(layout_data_null);
	money_listView_record.setEmptyView(layout_data_null);
			break;
		default:
			break;
		}
	}
	
	private void getAccountData() {
		Map<String, String> params = new HashMap<String, String>();
		// mUserId comes from Base2Activity and identifies whose wallet is requested.
		params.put("userId", mUserId);

		appReqToPost(ApiUrl.USER_MYWALLET, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				// REQ_OK hands the raw body to analysisAccountData, and REQ_ERR shows the retry
				// layout. Any other code changes nothing.
				switch (startCode) {
				case REQ_OK:
					analysisAccountData(res);
					break;
				case REQ_ERR:// 网络超时
					
					ToastUtil.showShortToast(UserAccountActivity.this, "请稍后重试");
					// 显示网络异常界面
					setListEmptyView(1);
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The body is parsed twice: first as AbstractMessage to read the code, then, only on SUCCESS,
	 * as UserAccountVo for the data. FAILED and SRVICEERR both show a toast and the retry layout.
	 */
	private void analysisAccountData(String res) {
		// 2.1 解析数据

		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message
				.getCode());
		switch (commonEnum) {
		case SUCCESS:
			// 2.2 成功
			UserAccountVo accountVo = JSONObject.parseObject(res,
					UserAccountVo.class);
			// A null value object is treated like a network failure, so the user gets the retry
			// layout.
			if(accountVo == null) {
				// 显示网络异常界面
				setListEmptyView(1);
				return;
			}
			
			records.clear();
			records.addAll(accountVo.getRecords());
			
			accountAdapter.notifyDataSetChanged();
			// An empty record list selects the "no data" view (type 2) and not the error view.
			if(records.size() == 0) {
				setListEmptyView(2);
			}
			
			// The balance is shown through Double's toString, so a balance of 10 becomes "¥ 10.0"
			// and 12.5 becomes "¥ 12.5".
			balance = "" + accountVo.getBalance().doubleValue();
			money_textView_balance.setText("¥ " + balance);
			
			goodsId = accountVo.getGoods_id();
			
			break;
		case FAILED:
			ToastUtil.showShortToast(UserAccountActivity.this, "请稍后重试");
			// 显示网络异常界面
			setListEmptyView(1);
			break;
		case SRVICEERR:
			ToastUtil.showShortToast(UserAccountActivity.this, "请稍后重试");
			// 显示网络异常界面
			setListEmptyView(1);
			break;
		default:
			break;
		}
	}
	
	class UserAccountListener implements OnClickListener {

		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.money_button_recharge:
				startActivity(new Intent(UserAccountActivity.this,
						RechargeActivity.class).putExtra("goodsId",
								goodsId));
				break;
			case R.id.failed_button_update:
				getAccountData();// 重新刷新数据
				break;
			case R.id.title_imageButton_back:
				UserAccountActivity.this.finish();
				break;
			default:
				break;
			}

		}
	}
}
