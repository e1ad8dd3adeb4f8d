/*
 * Shows a doctor's profile page. On creation it records the doctor in a recent-views list, builds
 * a scaled layout, and posts a detail request whose reply fills the header views and the two pager
 * fragments. One inner listener object receives every click, long press, checkbox, radio and page
 * event, which keeps the radio tabs and the pager pages matched. Following, booking and the doctor
 * card need a logged-in user; with none, the action is parked in workWait, the login screen opens,
 * and onResume replays the parked action once. Booking first asks the server for unfinished
 * orders, then either prompts about the first one or moves on to picking a time.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.ByCouponActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.activity.user.PlussignActivity;
import com.vellalia.patient.adapter.FragmentAdapter;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.entity.DoctorInfo;
import com.vellalia.patient.entity.DoctorMedia;
import com.vellalia.patient.entity.UnfinishedOrder;
import com.vellalia.patient.entity.UserPoke;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.fragment.DoctorInfoFragment;
import com.vellalia.patient.fragment.DoctorVideoFragment;
import com.vellalia.patient.helper.OrderHelper;
import com.vellalia.patient.root.Base2FragmentActivity;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.NetFilletImageView;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.CheckUserOrderVo;
import com.vellalia.patient.vo.DoctorInfoVo;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 医生详情页面
 */
public class DoctorInfoActivity extends Base2FragmentActivity {
	// 控件
	private NetFilletImageView doctorInfo_imageView_hendimg;
	private CheckBox doctorInfo_checkBox_attention;
	private TextView doctorInfo_textView_docName, doctorInfo_textView_jobTitle,
			doctorInfo_textView_hosAndDep, doctorInfo_textView_price,
			doctorInfo_textView_fans, doctorInfo_textView_count,
			doctorInfo_textView_minute, doctorInfo_textView_make;
	private RadioGroup doctorInfo_radioGroup_title;
	private ViewPager doctorInfo_viewPager_pager;

	private AlertDialog mDialog;

	// 数据
	private String docId;
	/**
	 * Kept as fields so setDoctorData can push freshly loaded data into them after the pager
	 * already holds them.
	 */
	private DoctorInfoFragment doctorInfoFragment;
	private DoctorVideoFragment doctorVideoFragment;
	private DoctorInfoActivityListener mListener;
	private ImageLoader mImageLoader;

	// 服务器数据
	private String goodsId;
	/**
	 * Copied from the detail reply: 0 labels the button as an extra-slot request, and only a value
	 * above 0 lets the button start the booking check.
	 */
	private int stock;
	private List<DoctorMedia> attachmentVideos;
	private String skilled;
	private String introduce;

	// 工作等待
	private int workWait;// 工作等待类型
	/**
	 * workWait holds one of these three codes while the login screen is open and 0 when nothing
	 * waits; disposeWorkWait sets it back to 0 before replaying, so each parked action runs at
	 * most once.
	 */
	private final int TAG_WORK_WAIT_MAKE = 101;
	private final int TAG_WORK_WAIT_DOCCARD = 102;
	private final int TAG_WORK_WAIT_ATTENTION = 103;

	private static final String TAG = "DoctorInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,getClass().getName());
		setContentView(R.layout.activity_doctor_info);
		MobclickAgent.onEvent(getApplicationContext(),"docinformation_show");
		// initDataAndUtil must run before initView, because initView registers mListener on the
		// views and would register null otherwise. The request comes last because its reply writes
		// into the views and fragments that initView creates.
		initDataAndUtil();
		initView();
		getDoctorInfoData(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, but workWait is still 0 then, so an action is
		// replayed only when the user comes back from the login screen.
		disposeWorkWait();
	}

	private void initDataAndUtil() {
		docId = getIntent().getStringExtra("docId");
		mListener = new DoctorInfoActivityListener();
		mImageLoader = VolleyHepler.getInstance().getImageLoader();

		saveFootprint();

	}

	/**
	 * Keeps up to five doctor ids, newest first, as one comma-joined string under the "zuji" key.
	 * The first visit adds the row, and later visits rewrite it. Example: stored "a,b,c,d,e" and
	 * docId "c" gives [c,a,b,d,e], which is saved unchanged in size. A new doctor "f" gives
	 * [f,a,b,c,d,e], and the sixth entry e is dropped.
	 */
	private void saveFootprint() {
		BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(this);
		List<String> ids = jsonDataDao.queryBaseJSONData("zuji");

		if (ids == null || ids.size() == 0) {
			jsonDataDao.addBaseJSONData("zuji", docId);
		} else {
			// Only the first stored row is read. StringUtils.split skips empty tokens, so a stray
			// comma does not produce a blank id.
			String[] docids = StringUtils.split(ids.get(0), ",");

			List<String> docidList = new ArrayList<String>();
			// The current doctor goes in first and any earlier copy of it is skipped while
			// copying, so it moves to the front instead of appearing twice.
			docidList.add(docId);
			for (int i = 0; i < docids.length; i++) {
				if (!docId.equals(docids[i])) {
					docidList.add(docids[i]);
				}
			}
			if (docidList.size() > 5) {
				docidList.remove(5);
			}

			String docIds = StringUtils.join(docidList.toArray(), ",");
			jsonDataDao.updateBaseJSONData("zuji", docIds);
		}
	}

	protected void initView() {

		LinearLayout doctorInfo_linear_top = (LinearLayout) findViewById(R.id.doctorInfo_linear_top);
		LinearLayout.LayoutParams lp_doctorInfo_linear_top = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, sizeToWin(415));
		doctorInfo_linear_top.setLayoutParams(lp_doctorInfo_linear_top);
		doctorInfo_linear_top.setPadding(sizeToWin(18), sizeToWin(18),
				sizeToWin(18), sizeToWin(28));

		ImageView doctorInfo_imageView_back = (ImageView) findViewById(R.id.doctorInfo_imageView_back);
		doctorInfo_imageView_back.setOnClickListener(mListener);
		doctorInfo_imageView_hendimg = (NetFilletImageView) findViewById(R.id.doctorInfo_imageView_hendimg);
		LinearLayout.LayoutParams lp_doctorInfo_imageView_hendimg = new LinearLayout.LayoutParams(
				sizeToWin(112), sizeToWin(112));
		doctorInfo_imageView_hendimg.setLayoutParams(lp_doctorInfo_imageView_hendimg);
		doctorInfo_imageView_hendimg.setRadius(-1);
		doctorInfo_checkBox_attention = (CheckBox) findViewById(R.id.doctorInfo_checkBox_attention);
		// The click handler decides whether to send a follow request. The checked-change handler
		// only swaps the label, so every setChecked call in this class also updates the text.
		doctorInfo_checkBox_attention.setOnClickListener(mListener);
		doctorInfo_checkBox_attention.setOnCheckedChangeListener(mListener);
		doctorInfo_checkBox_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		LinearLayout doctorInfo_linear_info = (LinearLayout) findViewById(R.id.doctorInfo_linear_info);
		LinearLayout.LayoutParams lp_doctorInfo_linear_info = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, sizeToWin(175));
		doctorInfo_linear_info.setLayoutParams(lp_doctorInfo_linear_info);
		doctorInfo_linear_info.setPadding(0, sizeToWin(15), 0, 0);
		// A long press on the info block opens the doctor card. A login comes first when there is
		// no user.
		doctorInfo_linear_info.setOnLongClickListener(mListener);
		doctorInfo_textView_docName = (TextView) findViewById(R.id.doctorInfo_textView_docName);
		doctorInfo_textView_docName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		doctorInfo_textView_jobTitle = (TextView) findViewById(R.id.doctorInfo_textView_jobTitle);
		doctorInfo_textView_jobTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		
		
		doctorInfo_textView_hosAndDep = (TextView) findViewById(R.id.doctorInfo_textView_hosAndDep);
		doctorInfo_textView_hosAndDep.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(26));
		doctorInfo_textView_hosAndDep.setPadding(0, sizeToWin(15), 0, 0);
		
		doctorInfo_textView_price = (TextView) findViewById(R.id.doctorInfo_textView_price);
		doctorInfo_textView_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(26));
		doctorInfo_textView_price.setPadding(0, sizeToWin(15), 0, 0);
		
		
		TextView doctorInfo_textView_fansPro = (TextView) findViewById(R.id.doctorInfo_textView_fansPro);
		doctorInfo_textView_fansPro.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		
		TextView doctorInfo_textView_countPro = (TextView) findViewById(R.id.doctorInfo_textView_countPro);
		doctorInfo_textView_countPro.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		
		TextView doctorInfo_textView_minutePro = (TextView) findViewById(R.id.doctorInfo_textView_minutePro);
		doctorInfo_textView_minutePro.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));		
		doctorInfo_textView_fans = (TextView) findViewById(R.id.doctorInfo_textView_fans);
		doctorInfo_textView_fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24));
		doctorInfo_textView_count = (TextView) findViewById(R.id.doctorInfo_textView_count);
		doctorInfo_textView_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24));
		doctorInfo_textView_minute = (TextView) findViewById(R.id.doctorInfo_textView_minute);
		doctorInfo_textView_minute.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24));
		doctorInfo_textView_make = (TextView) findViewById(R.id.doctorInfo_textView_make);
		LinearLayout.LayoutParams lp_doctorInfo_textView_make = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, sizeToWin(74));
		lp_doctorInfo_textView_make.setMargins(sizeToWin(30), sizeToWin(14), sizeToWin(30), sizeToWin(14));
		doctorInfo_textView_make.setLayoutParams(lp_doctorInfo_textView_make);
		doctorInfo_textView_make.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		doctorInfo_textView_make.setOnClickListener(mListener);
		
		doctorInfo_radioGroup_title = (RadioGroup) findViewById(R.id.doctorInfo_radioGroup_title);
		LinearLayout.LayoutParams lp_doctorInfo_radioGroup_title = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, sizeToWin(92));
		doctorInfo_radioGroup_title.setLayoutParams(lp_doctorInfo_radioGroup_title);
		// The radio group and the pager each drive the other through mListener, which keeps the
		// selected tab and the visible page the same.
		doctorInfo_radioGroup_title.setOnCheckedChangeListener(mListener);
		
		
		RadioButton doctorInfo_radioButton_info = (RadioButton) findViewById(R.id.doctorInfo_radioButton_info);
		doctorInfo_radioButton_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		RadioButton doctorInfo_radioButton_video = (RadioButton) findViewById(R.id.doctorInfo_radioButton_video);
		doctorInfo_radioButton_video.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		doctorInfo_viewPager_pager = (ViewPager) findViewById(R.id.doctorInfo_viewPager_pager);
		doctorInfo_viewPager_pager.setOnPageChangeListener(mListener);
		doctorInfoFragment = new DoctorInfoFragment();
		doctorVideoFragment = new DoctorVideoFragment();
		// The order of this list sets the page indexes the listener uses: 0 is the info page and 1
		// is the video page.
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(doctorInfoFragment);
		mFragmentList.add(doctorVideoFragment);
		FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		doctorInfo_viewPager_pager.setAdapter(mAdapter);
	}

	private void login() {
		TextView tv_message = new TextView(this);
		tv_message.setText("您还没有登录,请先登录!");
		tv_message.setTextSize(20);
		tv_message.setGravity(Gravity.CENTER);
		LinearLayout layout_msg = new LinearLayout(this);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout_msg.addView(tv_message, pm);
		layout_msg.setPadding(0, 20, 0, 0);
		layout_msg.setGravity(Gravity.CENTER);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setView(layout_msg);
		dialog.setPositiveButton("登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(DoctorInfoActivity.this,
								LoginSelectActivity.class);
						startActivity(intent);

					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create();
		dialog.show();
	}

	/**
	 * 请求医生详情，已登录时带上 mUserId
	 */
	private void getDoctorInfoData(final boolean isUserPoke) {
		// userId is sent only when one is known. isUserPoke is passed straight through to
		// setDoctorData; it is true only when a parked follow is replayed, so the reply can send
		// the follow if the user does not already follow this doctor.
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", docId);
		if (mUserId != null) {
			params.put("userId", mUserId);
		}
		appReqToPost(ApiUrl.MAIN_DETAIL, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				// Only REQ_OK and REQ_ERR are acted on. Any other start code is ignored without a
				// message.
				switch (startCode) {
				case REQ_OK:
					setDoctorData(res,isUserPoke);
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(DoctorInfoActivity.this,
							"请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 判断是否有重复下单
	 */
	private void checkIsUnfinished(final View view) {
		// The tapped view stays disabled until a reply arrives, which blocks repeat taps. Every
		// branch here and in analysisCheckResult enables it again.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);

		appReqToPost(ApiUrl.MAKE_PRE, params,
				new ReqListener() {

					@Override
					protected void resData(int startCode, String res,
							VolleyError err) {
						switch (startCode) {
						case REQ_OK:
							analysisCheckResult(view, res);
							break;
						default:
							view.setEnabled(true);
							ToastUtil.showShortToast(DoctorInfoActivity.this,
									"请稍后重试");
							Log.i(TAG, "-->" + err.getMessage());
							break;
						}
					}
				});
	}

	private void analysisCheckResult(View view, String res) {
		// The reply is parsed twice: first as AbstractMessage to read the result code, then, only
		// on SUCCESS, as CheckUserOrderVo to get the order list.
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());

		switch (commonEnum) {
		case SUCCESS:
			CheckUserOrderVo checkUserOrderVo = JSONObject.parseObject(res,
					CheckUserOrderVo.class);
			List<UnfinishedOrder> orders = checkUserOrderVo.getOrders();
			// A missing order list is treated like a failed request, so the user is not sent on to
			// booking.
			if (orders == null) {
				view.setEnabled(true);
				ToastUtil.showShortToast(this,"请稍后重试");
				return;
			}
			// Only the first unfinished order is offered to the user. With none, the user goes to
			// DoctorTimeActivity with goodsId and docId from the last detail reply.
			if (orders.size() > 0) {
				promptUnfinished(orders.get(0));
				view.setEnabled(true);
			} else {
				MobclickAgent.onEvent(getApplicationContext(),"docinformation_clickorder");
				Intent intent = new Intent(this, DoctorTimeActivity.class);
				// If a DoctorTimeActivity is already in the task, it is brought to the front
				// instead of a second copy being started.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("docId", docId);
				startActivity(intent);
				view.setEnabled(true);
			}
			break;

		default:
			view.setEnabled(true);
			ToastUtil.showShortToast(this,"请稍后重试");
			break;
		}
	}

	/**
	 * 重复下单提示
	 * 
	 * @param order
	 */
	private void promptUnfinished(final UnfinishedOrder order) {
		// The first listener reopens the existing order in PayActivity with the "update" action.
		// The second cancels that order through cancelUnfinishedOrder. The order id comes from the
		// UnfinishedOrder captured here.
		showSelectPrompt(getString(R.string.dialog_title_prompt),
				getString(R.string.dialog_msg_makeRepeat),
				getString(R.string.dialog_btn_yes_makeRepeat),
				getString(R.string.dialog_btn_no_makeRepeat),
				new BaseFragmentActivity.OnDialogCertianClickListener() {

					@Override
					public void OnDialogCertianClick(AlertDialog dialog,
							View v) {
						String orderId = order.getId();
						Intent intent = new Intent(DoctorInfoActivity.this,
								PayActivity.class).setAction("update");
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				}, new BaseFragmentActivity.OnDialogDisClickListener() {

					@Override
					public void OnDialogDisClick(AlertDialog dialog, View v) {
						String orderId = order.getId();
						cancelUnfinishedOrder(orderId);
					}
				});
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 *            订单ID
	 */
	private void cancelUnfinishedOrder(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		// The result is shown only as a toast. Nothing on the page is changed, so the next booking
		// check queries the server again.
		appReqToPost(ApiUrl.MAKE_CANCEL, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					AbstractMessage message = JSONObject.parseObject(res,
							AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message
							.getCode());
					switch (commonEnum) {
					case SUCCESS:
						ToastUtil.showShortToast(DoctorInfoActivity.this,
								"取消成功");
						break;
					default:
						ToastUtil.showShortToast(DoctorInfoActivity.this,
								"请稍后重试");
						break;
					}
					break;
				default:
					ToastUtil.showShortToast(DoctorInfoActivity.this,
							"请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}

	/**
	 * 关注医生
	 */
	private void attentionDoctor(final boolean flag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("docId", docId);
		// flag is sent as the text "true" or "false": true asks to follow and false asks to
		// unfollow.
		params.put("flag", flag + "");
		appReqToPost(ApiUrl.MAIN_POKE, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					AbstractMessage message = JSONObject.parseObject(res,
							AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message
							.getCode());
					switch (commonEnum) {
					case SUCCESS:
						// On SUCCESS the checkbox is set to the requested state. Through the
						// checked-change listener, this also sets its label.
						if (flag) {
							doctorInfo_checkBox_attention.setChecked(true);
						} else {
							doctorInfo_checkBox_attention.setChecked(false);
						}
						try {
							// The fans count shown on screen is adjusted locally instead of being
							// refetched. For example, "12" becomes 13 on follow and 11 on
							// unfollow. If the text is not a number, it is left as it is.
							int fans = Integer
									.parseInt(doctorInfo_textView_fans.getText()
											.toString());
							if (flag) {
								doctorInfo_textView_fans.setText(++fans + "");
							} else {
								doctorInfo_textView_fans.setText(--fans + "");
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						ToastUtil.showShortToast(DoctorInfoActivity.this,
								flag ? "关注成功" : "取消关注成功");

						break;
					case FAILED:
						ToastUtil.showShortToast(DoctorInfoActivity.this,
								"请稍后重试");
						break;
					case SRVICEERR:
						ToastUtil.showShortToast(DoctorInfoActivity.this,
								"请稍后重试");
						break;
					case DOCTOR_INFO_NOTEXISTS:
						ToastUtil.showShortToast(DoctorInfoActivity.this,
								"医生不存在");
						break;
					default:
						break;
					}
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(DoctorInfoActivity.this,
							"请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 设置医生信息
	 * @param res
	 */
	private void setDoctorData(String res,boolean isUserPoke) {
		// The code is read from AbstractMessage first. The full DoctorInfoVo is parsed only on
		// SUCCESS, and a missing doctor object leaves the page as it was.
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
		case SUCCESS:
			DoctorInfoVo doctorInfoVo = JSONObject.parseObject(res,
					DoctorInfoVo.class);
			if (doctorInfoVo != null) {
				DoctorInfo doctorInfo = doctorInfoVo.getDoctor();
				if (doctorInfo != null) {
					// stock and goodsId are kept for the click handlers and disposeWorkWait, which
					// read them later instead of asking again.
					stock = doctorInfo.getStock();
					goodsId = doctorInfo.getGoodsId();
					doctorInfo_textView_docName.setText(doctorInfo
							.getRealName() + "");
					doctorInfo_textView_jobTitle.setText(doctorInfo
							.getJobtitle() + "");
					doctorInfo_textView_hosAndDep
							.setText(doctorInfo.getHospital() + "  "
									+ doctorInfo.getDepartments());
					// The shown price is always labelled per 20 minutes. For example, a price of
					// 50 shows as "¥50 / 20分钟".
					doctorInfo_textView_price.setText("¥" + doctorInfo.getPrice() 
										+ " / 20分钟");
					String imagepath = doctorInfo.getIcon();
					// The default and error images are set before the URL, so the placeholder
					// appears while the image loads and stays if loading fails.
					doctorInfo_imageView_hendimg.setDefaultImageResId(R.drawable.ic_bg_doctor_icon);
					doctorInfo_imageView_hendimg.setErrorImageResId(R.drawable.ic_bg_doctor_icon);
					doctorInfo_imageView_hendimg.setImageUrl(imagepath, mImageLoader);
					doctorInfo_textView_fans.setText(doctorInfo
							.getConcernCount() + "");
					doctorInfo_textView_count.setText(doctorInfo.getManTime()
							+ "");
					doctorInfo_textView_minute.setText(doctorInfo.getDuration()
							+ "");
					// Only exactly 0 gives the extra-slot label. The click handler separately
					// branches on stock > 0.
					if (stock == 0) {
						doctorInfo_textView_make.setText("申请加号");
					} else {
						doctorInfo_textView_make.setText("预约");
					}
					// The follow state is read only for a logged-in user whose reply carries a
					// UserPoke. Otherwise the checkbox keeps its current state.
					if (mUserId != null) {
						UserPoke userPoke = doctorInfo.getUserPoke();
						if (userPoke != null) {
							// A UserPoke flag of 0 counts as followed. Any other value counts as
							// not followed.
							boolean flag = userPoke.getFlag() == 0 ? true
									: false;
							if (flag) {
								doctorInfo_checkBox_attention.setChecked(true);
							} else {
								doctorInfo_checkBox_attention.setChecked(false);	
								// This branch is reached only on a replayed follow. If the user
								// already follows the doctor, no request is sent.
								if(isUserPoke){
									attentionDoctor(true);
								}
							}		
						}
					}
					// Each field is assigned before the matching fragment's setData call, so the
					// getters return the new values at that point.
					skilled = doctorInfo.getSkilled();
					introduce = doctorInfo.getIntroduce();
					doctorInfoFragment.setData();
					attachmentVideos = doctorInfo.getMedia();
					doctorVideoFragment.setData();
				}
			}
			break;

		case FAILED:
			ToastUtil.showShortToast(DoctorInfoActivity.this,
					"请稍后重试");
			break;
		case SRVICEERR:
			ToastUtil.showShortToast(DoctorInfoActivity.this,
					"请稍后重试");
			break;

		default:
			break;
		}
	}

	/**
	 * 医生卡
	 * 
	 * @param view
	 */
	private void reqDocCardResultData(final View view) {
		// The view is disabled while the request runs and is enabled again as soon as any reply
		// arrives, whatever its outcome.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", docId);
		appReqToPost(ApiUrl.USER_LISTDOCTORGOODS, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
				case REQ_OK:
					analysisDocCardData(res);
					break;
				case REQ_ERR:
					ToastUtil.showShortToast(DoctorInfoActivity.this,
							"请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				default:
					break;
				}
			}
		});
	}

	private void analysisDocCardData(String res) {
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
		case SUCCESS:
			// The whole raw response string, not a parsed field, is handed to ByCouponActivity
			// under the "QRCode" extra.
			startActivity(new Intent(this, ByCouponActivity.class).putExtra(
					"QRCode", res));
			break;
		case FAILED:
		case SRVICEERR:
			ToastUtil.showShortToast(this,"请稍后重试");
			break;
		case USER_NOT_FOUND:
			ToastUtil.showShortToast(this,"医生不存在");
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private void memberAllPatientList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("doctorId", docId);
	}

	/**
	 * These getters never return null. Before the first successful load, or when the reply lacks a
	 * field, they give an empty list or an empty string.
	 */
	public List<DoctorMedia> getAttachmentVideos() {
		return attachmentVideos == null ? new ArrayList<DoctorMedia>()
				: attachmentVideos;
	}

	public String getSkilled() {
		return skilled == null ? "" : skilled;
	}

	public String getIntroduce() {
		return introduce == null ? "" : introduce;
	}

	/**
	 * 未登录时的工作等待(收藏、预约)
	 */
	private void disposeWorkWait() {
		// Replays the action that was parked before the login screen opened. It runs only if a
		// user id is now present, so backing out of login drops the action silently.
		switch (workWait) {
		case TAG_WORK_WAIT_MAKE:// 立即预约-申请加号
			workWait = 0;
			// Unlike a direct tap, the replay needs stock above 0. With no stock it does nothing,
			// and it does not open the extra-slot screen.
			if (mUserId != null && !mUserId.isEmpty() && stock > 0) {
				checkIsUnfinished(doctorInfo_textView_make);
			}
			break;
		case TAG_WORK_WAIT_DOCCARD:// 查看医生卡
			workWait = 0;
			if (mUserId != null && !mUserId.isEmpty()) {
				reqDocCardResultData(doctorInfo_textView_make);
			}
			break;
		case TAG_WORK_WAIT_ATTENTION:// 加关注
			workWait = 0;
			if (mUserId != null && !mUserId.isEmpty()) {
				// A replayed follow refetches the details with isUserPoke set to true instead of
				// calling attentionDoctor directly, so an existing follow is not sent again.
				getDoctorInfoData(true);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * A single instance of this listener serves every widget on the page. It tells the widgets
	 * apart by view id, or by the interface method that is called.
	 */
	public class DoctorInfoActivityListener implements View.OnLongClickListener,
			View.OnClickListener, CompoundButton.OnCheckedChangeListener,
			RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

		private int viewId;

		public DoctorInfoActivityListener() {
		}

		public DoctorInfoActivityListener(int viewId) {
			super();
			this.viewId = viewId;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.doctorInfo_imageView_back:
				finish();
				break;
			case R.id.doctorInfo_checkBox_attention:
				// The CheckBox has already toggled itself when onClick runs. Without a user, it is
				// toggled back so the box does not show a follow that was never sent.
				if (mUserId == null || mUserId.isEmpty()) {
					doctorInfo_checkBox_attention.setChecked(!doctorInfo_checkBox_attention.isChecked());
					workWait = TAG_WORK_WAIT_ATTENTION;	
					startActivity(new Intent(DoctorInfoActivity.this, LoginSelectActivity.class));				
				}else{	
					// Here isChecked() is the state after the tap, so it is exactly the state to
					// request from the server.
					attentionDoctor(doctorInfo_checkBox_attention.isChecked());
					if(doctorInfo_checkBox_attention.isChecked()){
						MobclickAgent.onEvent(getApplicationContext(), "docinformation_clickfollow");
					}else{
						MobclickAgent.onEvent(getApplicationContext(), "docinformation_clicknofollow");
					}
				}
				break;
			case R.id.doctorInfo_textView_make:
				// Clears the shared OrderHelper values before any booking path starts, so a new
				// booking does not carry them over.
				OrderHelper.ORDER_ID_ONLY = null;
				OrderHelper.ORDER_USER_NAME = null;
				if (mUserId == null || mUserId.isEmpty()) {
					workWait = TAG_WORK_WAIT_MAKE;	
					startActivity(new Intent(DoctorInfoActivity.this, LoginSelectActivity.class));				
				}else{	
					// With stock above 0 the server is checked for unfinished orders first.
					// Otherwise the user goes straight to PlussignActivity with docId.
					if (stock > 0) {// 预约
						checkIsUnfinished(v);
					} else {// 申请加号
						MobclickAgent.onEvent(getApplicationContext(), "docinformation_clickadd");
						Intent intent = new Intent(DoctorInfoActivity.this,
								PlussignActivity.class);
						intent.putExtra("docId", docId);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The label follows the checked state. This handler runs for both user taps and
			// setChecked calls.
			if (isChecked) {
				buttonView.setText(R.string.doctorInfo_text_cb_attention_yes);
			} else {
				buttonView.setText(R.string.doctorInfo_text_cb_attention);
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Moves the pager to match the tab: 0 for info and 1 for video, with a smooth scroll.
			switch (checkedId) {
			case R.id.doctorInfo_radioButton_info:
				doctorInfo_viewPager_pager.setCurrentItem(0, true);
				break;
			case R.id.doctorInfo_radioButton_video:
				doctorInfo_viewPager_pager.setCurrentItem(1, true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checks the tab that matches a page reached by swiping and logs which page was
			// opened.
			switch (position) {
			case 0:
				doctorInfo_radioGroup_title
						.check(R.id.doctorInfo_radioButton_info);
				MobclickAgent.onEvent(getApplicationContext(), "docinformation_clickinformation");
				break;
			case 1:
				doctorInfo_radioGroup_title
						.check(R.id.doctorInfo_radioButton_video);
				MobclickAgent.onEvent(getApplicationContext(), "docinformation_clickvideo");
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (mUserId == null || mUserId.isEmpty()) {
				workWait = TAG_WORK_WAIT_DOCCARD;	
				startActivity(new Intent(DoctorInfoActivity.this, LoginSelectActivity.class));				
			}else{	
				reqDocCardResultData(v);
			}
			// Returns false, so the long press is not reported as consumed.
			return false;
		}

	}

}
