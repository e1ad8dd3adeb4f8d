/*
 * Shows the user's bookings in a pull-to-refresh list and lets each row open payment, the medical
 * case or a video session. A boolean fragment argument picks either current or past orders. On
 * every resume, refresh posts the user id to the orders endpoint through the host BookingActivity,
 * refills orderList and tells the adapter to redraw; on failure it swaps in an empty view with a
 * retry button. The video button runs getVideoParam, then analysisDataToVideo, then startVideo:
 * fetch room parameters, parse them, check microphone and camera permission, copy them into
 * TencentConfig static fields and start the shared QavsdkControl context. The host must be a
 * BookingActivity, since its user id, progress bar, prompts and sizeToWin scaling are used
 * throughout.
 */
package com.vellalia.patient.fragment;

import com.vellalia.patient.util.ApiUrl;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.CaseActivity;
import com.vellalia.patient.activity.main.PayActivity;
import com.vellalia.patient.activity.user.BookingActivity;
import com.vellalia.patient.api.tencent.control.QavsdkControl;
import com.vellalia.patient.api.tencent.util.TencentConfig;
import com.vellalia.patient.entity.BookingList;
import com.vellalia.patient.entity.RecordInfo;
import com.vellalia.patient.entity.VideoParam;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.BaseApplication;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.PermissionTest;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.NetFilletImageView;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.VideoParamVo;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***   预约list
 */

public class BookingListFragment extends Fragment{

	public static final String TAG = "BookingListFragment";

	/**
	 * Cast from getActivity in onCreate, so a host of any other type throws ClassCastException
	 * there.
	 */
	private BookingActivity mActivity;
	BookingListAdapter listAdapter;
	PullToRefreshListView listView;

	/**
	 * Backing list for the adapter; refresh clears and refills this same instance, so the adapter
	 * never needs a new reference.
	 */
	List<BookingList.Order> orderList = new ArrayList<BookingList.Order>();
	/**
	 * Set from the arguments on each onResume with key Boolean.class.getName() and default true,
	 * so an argument bundle without that key shows current bookings.
	 */
	private Boolean mFlag; // true 我的预约 false 历史预约


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDataAndUtil();

	}

	private void initDataAndUtil() {
		mActivity = (BookingActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_booking_list, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		// Read before refresh because the response handler chooses between my_order and
		// order_history by this flag.
		mFlag = args.getBoolean(Boolean.class.getName(),true);

		// The list is fetched again each time the fragment returns to the foreground, including
		// after a PayActivity or CaseActivity started from a row finishes.
		refresh(listView);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the progress bar that getVideoParam shows; on the success path nothing else in
		// this class dismisses it.
		mActivity.dismissProBar();
	}

	private void initView(View view) {

		listView = (PullToRefreshListView) view.findViewById(R.id.booking_list);

		// BOTH enables pull-down and pull-up; only pull-down reloads, while pull-up just ends its
		// spinner.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new OrderOnRefreshListener2());
		listAdapter = new BookingListAdapter();
		listView.setAdapter(listAdapter);
		
		// The two empty views are inflated once here and later chosen as the list's empty view by
		// setListEmptyView.
		doctors_include_failed = LayoutInflater.from(getActivity()).inflate(R.layout.layout_data_failed, null);  
		doctors_include_failed.findViewById(R.id.failed_button_update).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setRefreshing shows the spinner; every branch of refresh's callback calls
				// onRefreshComplete to stop it.
				listView.setRefreshing();
				refresh(listView);
			}
		});
		layout_data_null = LayoutInflater.from(getActivity()).inflate(R.layout.layout_data_null, null); 
		
		// When offline at creation, the failed view with its retry button is set at once; the
		// refresh in onResume is still attempted.
		if (!(AppUtil.isNetworkConnected(getActivity()))) {
			setListEmptyView(1);
		}

	}

	/**
	 * 1 selects the load-failed view with the retry button, 2 selects the no-data view, and any
	 * other value leaves the current empty view in place.
	 */
	private void setListEmptyView(int i){
	
		switch (i) {
		case 1:
			listView.setEmptyView(doctors_include_failed);
			break;
			
		case 2:
			listView.setEmptyView(layout_data_null);
			break;

		default:
			break;
		}
	}
	
	
	
	private View doctors_include_failed;
	private View layout_data_null;
	
	
	/**
	 * Pull-down performs a full reload. Pull-up loads nothing more because the orders endpoint
	 * returns all orders in one response.
	 */
	class OrderOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			refresh(refreshView);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			if (listView != null) {
				// onRefreshComplete is posted to the list's message queue so it runs after this
				// refresh callback has returned.
				listView.post(new Runnable() {
					@Override
					public void run() {
							listView.onRefreshComplete();

					}
				});
			}

		}

	}

	/**
	 * Every branch of the callback calls onRefreshComplete on refreshView, so the spinner stops on
	 * success, error codes and transport failure alike; from onResume and retry the list itself is
	 * passed.
	 */
	public void refresh(final PullToRefreshBase<ListView> refreshView){

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mActivity.mUserId);
		mActivity.appReqToPost(ApiUrl.USER_ORDERS, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case BaseFragmentActivity.REQ_OK:
					BookingList bookingList = JSONObject.parseObject(res, BookingList.class);

					// An unparsable body is shown the same way as a network failure.
					if (bookingList == null) {
						setListEmptyView(1);
						refreshView.onRefreshComplete();
						break;
					}

					// SUCCESS, FAILED and SRVICEERR are handled; any other code only stops the
					// spinner and keeps the rows already shown.
					CommonEnum commonEnum = CommonEnum.getCommonEnum(bookingList.getCode());
					switch (commonEnum) {
					case SUCCESS:
						// A missing array is replaced by an empty list; for example, a history
						// request whose response lacks order_history yields zero rows and the
						// no-data view.
						orderList.clear();
						if (mFlag) {
							orderList.addAll(bookingList.getMy_order() != null ?  bookingList.getMy_order() : new ArrayList<BookingList.Order>());
						}else{
							orderList.addAll(bookingList.getOrder_history() != null ? bookingList.getOrder_history() : new ArrayList<BookingList.Order>());
						}

						listAdapter.notifyDataSetChanged();

						// The empty view only shows while the adapter count is 0, so it stays
						// hidden whenever rows exist.
						if (orderList.size() == 0) {
							setListEmptyView(2);
						}
						
						refreshView.onRefreshComplete();

						break;

					case FAILED:
						ToastUtil.showShortToast(getActivity(), "请稍后重试");
						setListEmptyView(1);
						refreshView.onRefreshComplete();
						break;
						
					case SRVICEERR:
						ToastUtil.showShortToast(getActivity(), "请稍后重试");
						setListEmptyView(1);
						refreshView.onRefreshComplete();
						break;

					default:
						refreshView.onRefreshComplete();
						break;
					}
					break;

				case BaseFragmentActivity.REQ_ERR:
					setListEmptyView(1);
					Log.i(TAG, "-->"+err.getMessage());
					refreshView.onRefreshComplete();
					break;
					
				default:
					refreshView.onRefreshComplete();
					break;
				}
			}
		});


		
	}
	


	/**
	 * Rows are read straight from orderList by position, and each item id is just its position.
	 */
	class BookingListAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no convertView to recycle, so ViewHolder's
			// size scaling runs once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_booking_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final BookingList.Order order = orderList.get(position);

			// Placeholder and error images are set on every bind, and the network URL only when
			// the icon path is non-empty.
			holder.img.setDefaultImageResId(R.drawable.ic_bg_doctor_icon);
			holder.img.setErrorImageResId(R.drawable.ic_bg_doctor_icon);
			String imagePath = order.getDoctor_icon();
			if (imagePath != null && !"".equals(imagePath)) {
				holder.img.setImageUrl(imagePath, VolleyHepler.getInstance().getImageLoader());
			}

			holder.dateText.setText(mActivity.getResources().getString(R.string.booking_datetime) + order.getDate());
			holder.timeText.setText(order.getStart_time() + "开始");
			holder.nameText.setText(order.getDoctor_name());
			holder.posText.setText(order.getDoctor_title());
			holder.hospitalText.setText(order.getDoctor_hospiital());
			holder.department.setText(order.getDoctor_deparment());

			//控制按钮的显隐

			Bundle args = getArguments();
			// Same key and default as mFlag. For current bookings, payYet shows only when
			// order_pay and order_status are both 0, otherwise payAlready shows; for example,
			// order_pay 1 with status 0 shows payAlready. History rows hide both.
			Boolean flag = args.getBoolean(Boolean.class.getName(),true);
			if (flag) {

				if (order.getOrder_pay() == 0 && order.getOrder_status() == 0 ) {

					holder.payAlready.setVisibility(View.GONE);
					holder.payYet.setVisibility(View.VISIBLE);

				}else{
					holder.payAlready.setVisibility(View.VISIBLE);
					holder.payYet.setVisibility(View.GONE);
				}


			}else{
				holder.payAlready.setVisibility(View.GONE);
				holder.payYet.setVisibility(View.GONE);

			}

			// Listeners are set again on every bind so they capture this position's order rather
			// than the one the recycled row showed before.
			holder.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity.getApplicationContext(), PayActivity.class);
					intent.putExtra("orderId", order.getOrder_id());
					// PayActivity receives the action "update" and the order id; CaseActivity
					// below gets "updateCase_order" with the order id and the medical record id.
					intent.setAction("update");
					startActivity(intent);
				}
			});

			
			holder.cas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Log.i(TAG, "--------------order getDate:"+order.getOrder_id()+"|order.getMedical_id():"+order.getMedical_id());
					
					Intent intent = new Intent();
					intent.setClass(mActivity.getApplicationContext(), CaseActivity.class);
					intent.setAction("updateCase_order");
					intent.putExtra("orderId", order.getOrder_id());
					intent.putExtra("medicalRecordId", order.getMedical_id());
					startActivity(intent);
				}
			});

			
			holder.video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// Only orders with isEntry true start the video request; other orders just get
					// a toast.
					if (order.isEntry()) {

						getVideoParam(v,order.getOrder_id());


					}else{
						ToastUtil.showShortToast(mActivity, "不可以视频");

					}


				}
			});


			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}


		/**
		 * Caches a row's child views and applies sizeToWin scaling to them once, when the row is
		 * first inflated.
		 */
		class ViewHolder {

			View view;
			TextView dateText;
			TextView timeText;
			NetFilletImageView img;
			TextView nameText;
			TextView posText;
			TextView hospitalText;
			TextView department;
			Button pay;
			Button video;
			Button cas;

			
			View payAlready;
			View payYet;
			

			public ViewHolder(View v) {
				view = v;
				// getLayoutParams is non-null here because the row was inflated with its parent
				// and attachToRoot false; the height is then forced to sizeToWin(240).
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = mActivity.sizeToWin(240);
				view.setLayoutParams(lp);
				initView();
				initViewSize();
			}

			private void initView() {

				dateText = (TextView) view.findViewById(R.id.booking_item_date);
				timeText = (TextView) view.findViewById(R.id.booking_item_time);
				img = (NetFilletImageView) view.findViewById(R.id.booking_item_img);
				nameText = (TextView) view.findViewById(R.id.booking_item_name);
				posText = (TextView) view.findViewById(R.id.booking_item_position);
				hospitalText = (TextView) view.findViewById(R.id.booking_item_hospital);
				department = (TextView) view.findViewById(R.id.booking_item_department);
				pay = (Button) view.findViewById(R.id.booking_pay);
				video = (Button) view.findViewById(R.id.booking_video);
				cas = (Button) view.findViewById(R.id.booking_case);
				
				payAlready = view.findViewById(R.id.booking_already);
				payYet = view.findViewById(R.id.booking_yet);
			}

			private void initViewSize() {
				// Every size goes through sizeToWin and is applied in pixels, so text scales by
				// the same factor as margins and widths. Each cast requires that child's parent in
				// the item layout to be the matching LinearLayout or RelativeLayout.
				dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(28));

				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) timeText.getLayoutParams();
				llp.leftMargin = mActivity.sizeToWin(48);
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(28));
				
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) img.getLayoutParams();
				rlp.width = mActivity.sizeToWin(136);
				rlp.height = mActivity.sizeToWin(136);
				
				RelativeLayout.LayoutParams rlpname = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
				rlpname.leftMargin = mActivity.sizeToWin(28);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(32));
				
				RelativeLayout.LayoutParams rlppos = (RelativeLayout.LayoutParams) posText.getLayoutParams();
				rlppos.leftMargin = mActivity.sizeToWin(20);
				posText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
				
				RelativeLayout.LayoutParams rlphos = (RelativeLayout.LayoutParams) hospitalText.getLayoutParams();
				rlphos.topMargin = mActivity.sizeToWin(4);
				hospitalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
				
				RelativeLayout.LayoutParams rlpdep = (RelativeLayout.LayoutParams) department.getLayoutParams();
				rlpdep.topMargin = mActivity.sizeToWin(4);
				department.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
				
				LinearLayout.LayoutParams lppay = (LinearLayout.LayoutParams) pay.getLayoutParams();
				lppay.width = mActivity.sizeToWin(140);
				lppay.height = mActivity.sizeToWin(60);
				pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
				
				LinearLayout.LayoutParams lpvideo = (LinearLayout.LayoutParams) video.getLayoutParams();
				lpvideo.width = mActivity.sizeToWin(140);
				lpvideo.height = mActivity.sizeToWin(60);
				video.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
				

				LinearLayout.LayoutParams lpcas = (LinearLayout.LayoutParams) cas.getLayoutParams();
				lpcas.width = mActivity.sizeToWin(140);
				lpcas.height = mActivity.sizeToWin(60);
				lpcas.topMargin = mActivity.sizeToWin(15);
				cas.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));


			}

		}

	}

	private void setViewSize(View view){
		// Full width and a scaled height of 87; the view must be a TextView or the cast below
		// throws.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mActivity.sizeToWin(87));
		view.setLayoutParams(lp);
		view.setPadding(mActivity.sizeToWin(30), 0, mActivity.sizeToWin(25), 0);
		((TextView)view).setCompoundDrawablePadding(mActivity.sizeToWin(24));
	}


	
	/****
	 * 获取视频参数
	 */

	private void getVideoParam(final View v,String orderId){

		// The tapped button stays disabled until the response arrives, so repeated taps cannot
		// send parallel requests; resData enables it again for every status.
		v.setEnabled(false);
		
		mActivity.showProBar();
		String deviceId = null;
		
		if (deviceId == null) {
			// The ANDROID_ID value is what the request sends as the "imei" parameter.
			deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		Log.i(TAG, "------------getDeviceId():"+deviceId);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mActivity.mUserId);
		params.put("orderId",orderId);
		params.put("imei",deviceId);

		mActivity.appReqToPost(ApiUrl.MAKE_GETAVPARAMS, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				
				v.setEnabled(true);
				
				switch (startCode) {
				case BaseFragmentActivity.REQ_OK:

					// The progress bar stays up here; analysisDataToVideo and startVideo dismiss
					// it on each of their failure paths.
					analysisDataToVideo(res);
					break;

				case BaseFragmentActivity.REQ_ERR:
					mActivity.dismissProBar();
					ToastUtil.showShortToast(mActivity, "请稍后重试");
					Log.i(TAG, "-->"+err.getMessage());
					break;

				default:
					break;
				}
			}
		});

	 }
	
	private void analysisDataToVideo(String res){

		// The body is parsed twice, first as AbstractMessage to read the code and then as
		// VideoParamVo for runtime_params.
		AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);

		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());

		switch (commonEnum) {
		case SUCCESS:

			//成功
			VideoParamVo paramVo = JSONObject.parseObject(res, VideoParamVo.class);
			if (paramVo == null) {
				mActivity.showPrompt("进入视频出错，请稍后重试。");
				mActivity.dismissProBar();
				break;
			}

			// A missing runtime_params is handled the same way as an unparsable VideoParamVo.
			VideoParam param = paramVo.getRuntime_params();
			if (param == null) {
				mActivity.showPrompt("进入视频出错，请稍后重试。");
				mActivity.dismissProBar();
				break;
			}

			startVideo(param);


			break;

		case FAILED:
			mActivity.dismissProBar();
			ToastUtil.showShortToast(mActivity, "请稍后重试");

			break;
			
		case SRVICEERR:
			mActivity.dismissProBar();
			ToastUtil.showShortToast(mActivity, "请稍后重试");
			break;

		default:
			mActivity.dismissProBar();
			ToastUtil.showShortToast(mActivity, "请稍后重试");
			break;
		}
	}
	
	private void startVideo(VideoParam param){
		
		

		// When testAccess fails it has already shown its settings prompt, so only the progress bar
		// is hidden here.
		if (testAccess()) {
			// 开始启动视频参数
			String identifier = param.getPassport();
			String userSig = param.getSign();
			String videoRoomId = param.getAv_room_id();
			String chatRoomId = param.getChat_room_id();
			String recordId = param.getMedical_record_id();
			String orderId = param.getOrder_id();


			RecordInfo recordInfo = param.getAttach();
			// The title is cleared before each launch so a title from an earlier session is not
			// reused when attach is absent; the username is set only when attach is present.
			TencentConfig.EXTRA_VIDEO_TITLE = "";
			if (recordInfo != null) {
				TencentConfig.EXTRA_VIDEO_USERNAME = "患者";
				TencentConfig.EXTRA_VIDEO_TITLE = recordInfo.getTitle();
			}

			// Passport, sign, av_room_id and chat_room_id are required; the record and order ids
			// may be null and are copied as they are.
			if (identifier != null && userSig != null && videoRoomId != null && chatRoomId != null) {
				TencentConfig.IDENTIFIER = identifier;
				TencentConfig.USER_SIG = userSig;
				TencentConfig.EXTRA_VIDEO_ROOM_ID =videoRoomId;
				TencentConfig.EXTRA_CHAT_GROUP_ID = chatRoomId;
				TencentConfig.EXTRA_VIDEO_RECORD_ID = recordId;
				TencentConfig.EXTRA_VIDEO_ORDER_ID = orderId;


				// The parameters live in TencentConfig static fields, which outlive this fragment,
				// and startContext is called with the identifier and sig stored just above.
				QavsdkControl mQavsdkControl = ((BaseApplication)mActivity.getApplication()).getQavsdkControl();
				mQavsdkControl.startContext(TencentConfig.IDENTIFIER, TencentConfig.USER_SIG);

			}else{
				ToastUtil.showShortToast(mActivity, "请稍后重试");
				mActivity.dismissProBar();

			}
		}else{
			mActivity.dismissProBar();
		}

	}
	
	
	/**
	 * Runs both PermissionTest checks each time and picks the message by which one is missing; for
	 * example, camera granted and voice denied gives the recording message. It returns false as
	 * soon as the dialog is shown, without waiting for a choice, and the dialog's confirm button
	 * opens the main system Settings screen.
	 */
	private boolean testAccess(){

		boolean isAgreeVoice = new PermissionTest().isVoicePermission();
		boolean isAgreeCamera = new PermissionTest().isCameraPermission();


		boolean isAgree = false;

		if (isAgreeVoice && isAgreeCamera) {
			return  true;
		}else{
			String content = "";
			if (!isAgreeVoice && !isAgreeCamera) {
				content = "检测到您未打开访问摄像头和录音权限。";
			}else if (!isAgreeVoice) {
				content = "检测到您未打开录音权限。";
			}else if(!isAgreeCamera){
				content = "检测到您未打开访问摄像头权限。";
			}
			
			mActivity.showSelectPrompt("提示", content, "去设置", "取消", new BaseFragmentActivity.OnDialogCertianClickListener() {
				
				@Override
				public void OnDialogCertianClick(AlertDialog dialog, View v) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);  
					startActivity(intent);
				}
			}, null);
		}

		return isAgree;
	}

	
	

}
