/*
 * Displays a list of doctors as fixed-proportion rows and sends taps on them to the booking
 * screens. getView inflates a row once, scales its views through activity.sizeToWin and keeps them
 * in a ViewHolder; addItemView then fills the row from mDoctors and chooses the button's look from
 * the doctor's stock. A row tap opens the doctor's details. A button tap records the doctor in the
 * "zuji" footprint list, then sends the user to login, to the add-slot request, or through the
 * MAKE_PRE unfinished-order check. That check leads to DoctorTimeActivity, or to a pay-or-cancel
 * prompt that can call MAKE_CANCEL.
 */
package com.vellalia.patient.adapter;

import com.vellalia.patient.util.ApiUrl;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.activity.main.DoctorTimeActivity;
import com.vellalia.patient.activity.main.PayActivity;
import com.vellalia.patient.activity.user.LoginActivity;
import com.vellalia.patient.activity.user.PlussignActivity;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.entity.MyDoctorInfoExtend;
import com.vellalia.patient.entity.UnfinishedOrder;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.helper.OrderHelper;
import com.vellalia.patient.root.BaseActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.BaseProgressDialog;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.CheckUserOrderVo;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyDoctorListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference as passed in, not copied; every position index (binding, click handling)
	 * reads this same list, so it must match what the ListView was last told about.
	 */
	private List<MyDoctorInfoExtend> mDoctors;
	private BaseActivity activity;
	private ImageLoader loader;
	/**
	 * Log tag used when a network request reports an error.
	 */
	private static final String TAG = "MyDoctorListAdapter";
	
	private AlertDialog dialog;
	private Button aldog_button_addMake_yes, aldog_button_addMake_no;
	private BaseProgressDialog pDialog;
	
	public static final int UPDATE_ITEM = 101;
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * The activity supplies the inflater, the sizeToWin scaling, the logged-in user id and the
	 * request helpers, so it must stay alive as long as the adapter does.
	 */
	public MyDoctorListAdapter(BaseActivity activity,
			List<MyDoctorInfoExtend> doctors) {
		this.mDoctors = doctors;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.loader = VolleyHepler.getInstance().getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView asks for no views and nothing below indexes
		// mDoctors.
		return mDoctors != null ? mDoctors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list returns null; a position outside a non-null list throws from List.get.
		return mDoctors != null ? mDoctors.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Sizing and lookups run only when a view is first inflated; a recycled view keeps its
		// sizes and brings its ViewHolder back through the tag, so only the data binding below
		// repeats.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_doctors_list, null);
			viewHolder = new ViewHolder();

			/*****************************************************************************************************
			 * item布局
			 */
			AbsListView.LayoutParams lp_convertView = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					activity.sizeToWin(230));
			// The row is sizeToWin(230) tall, which leaves room for the 180-high avatar and info
			// column, with 20 of side padding on each side.
			convertView.setLayoutParams(lp_convertView);
			convertView.setPadding(activity.sizeToWin(20), 0,
					activity.sizeToWin(20), 0);
			/*****************************************************************************************************
			 * item 头像计算
			 */
			// 头像背景
			viewHolder.item_relative_docIcon = (RelativeLayout) convertView
					.findViewById(R.id.item_relative_docIcon);
			// The cast depends on the avatar container's parent in item_doctors_list being a
			// LinearLayout, or it throws ClassCastException; its params are changed in place to a
			// 180 by 180 square.
			LinearLayout.LayoutParams lp_item_relative_docIcon = (LinearLayout.LayoutParams) viewHolder.item_relative_docIcon
					.getLayoutParams();
			lp_item_relative_docIcon.width = activity.sizeToWin(180);
			lp_item_relative_docIcon.height = activity.sizeToWin(180);

			// 头像
			viewHolder.item_imageView_doctorIcon = (NetworkImageView) convertView
					.findViewById(R.id.item_imageView_doctorIcon);
			RelativeLayout.LayoutParams lp_item_imageView_doctorIcon = (RelativeLayout.LayoutParams) viewHolder.item_imageView_doctorIcon
					.getLayoutParams();
			lp_item_imageView_doctorIcon.width = activity.sizeToWin(180);
			lp_item_imageView_doctorIcon.height = activity.sizeToWin(180);

			// The default and error images are the same placeholder, so a row shows the same icon
			// while its image loads and when the load fails.
			viewHolder.item_imageView_doctorIcon
					.setDefaultImageResId(R.drawable.ic_bg_doctor_icon);
			viewHolder.item_imageView_doctorIcon
					.setErrorImageResId(R.drawable.ic_bg_doctor_icon);

			/*****************************************************************************************************
			 * item info (含标题) 计算
			 */
			// info(含标题)容器
			viewHolder.item_linear_info = (LinearLayout) convertView
					.findViewById(R.id.item_linear_info);
			LinearLayout.LayoutParams lp_item_linear_info = (LinearLayout.LayoutParams) viewHolder.item_linear_info
					.getLayoutParams();
			// The info column is as tall as the avatar (180), with margins of 20 on the left and
			// 10 on the right.
			lp_item_linear_info.height = activity.sizeToWin(180);
			lp_item_linear_info.leftMargin = activity.sizeToWin(20);
			lp_item_linear_info.rightMargin = activity.sizeToWin(10);

			/** 标题start */
			// 标题容器
			viewHolder.item_linear_title = (LinearLayout) convertView
					.findViewById(R.id.item_linear_title);
			LinearLayout.LayoutParams lp_item_linear_title = (LinearLayout.LayoutParams) viewHolder.item_linear_title
					.getLayoutParams();
			lp_item_linear_title.height = activity.sizeToWin(50);

			// 姓名
			viewHolder.item_textView_name = (TextView) convertView
					.findViewById(R.id.item_textView_name);
			// Text sizes are given in raw pixels because sizeToWin returns values already scaled
			// to the screen; sp units here would scale them again.
			viewHolder.item_textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.sizeToWin(32));
			// 职称
			viewHolder.item_textView_jobTitle = (TextView) convertView
					.findViewById(R.id.item_textView_jobTitle);
			viewHolder.item_textView_jobTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.sizeToWin(28));

			/** 标题end */

			// 医院
			viewHolder.item_textView_hospital = (TextView) convertView
					.findViewById(R.id.item_textView_hospital);
			LinearLayout.LayoutParams lp_item_textView_hospital = (LinearLayout.LayoutParams) viewHolder.item_textView_hospital
					.getLayoutParams();
			lp_item_textView_hospital.height = activity.sizeToWin(40);
			viewHolder.item_textView_hospital.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.sizeToWin(28));
			// 部门
			viewHolder.item_textView_dep = (TextView) convertView
					.findViewById(R.id.item_textView_dep);
			LinearLayout.LayoutParams lp_item_textView_dep = (LinearLayout.LayoutParams) viewHolder.item_textView_dep
					.getLayoutParams();
			lp_item_textView_dep.height = activity.sizeToWin(40);
			viewHolder.item_textView_dep.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(28));
			// 价格
			viewHolder.item_textView_price = (TextView) convertView
					.findViewById(R.id.item_textView_price);
			LinearLayout.LayoutParams lp_item_textView_price = (LinearLayout.LayoutParams) viewHolder.item_textView_price
					.getLayoutParams();
			lp_item_textView_price.height = activity.sizeToWin(50);
			viewHolder.item_textView_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(34));

			/*****************************************************************************************************
			 * 预约 计算
			 */
			// 已满
			viewHolder.item_textView_full = (TextView) convertView
					.findViewById(R.id.item_textView_full);
			LinearLayout.LayoutParams lp_item_textView_full = (LinearLayout.LayoutParams) viewHolder.item_textView_full
					.getLayoutParams();
			lp_item_textView_full.topMargin = activity.sizeToWin(20);
			viewHolder.item_textView_full.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));
			// 预约
			viewHolder.item_button_make = (Button) convertView
					.findViewById(R.id.item_button_make);
			LinearLayout.LayoutParams lp_item_button_make = (LinearLayout.LayoutParams) viewHolder.item_button_make
					.getLayoutParams();
			lp_item_button_make.width = activity.sizeToWin(150);
			lp_item_button_make.height = activity.sizeToWin(70);
			viewHolder.item_button_make.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));

			// The holder is stored on the view so the else branch can fetch it when the ListView
			// hands back a recycled row.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 加载doctor显示信息
		 */
		addItemView(position, viewHolder);
		// The row's click target carries no item_button_make id, so a row tap always takes the
		// default branch of SearchListener and opens the doctor details; the stock flag is passed
		// only to fit the constructor.
		Boolean isSubscribeStatus = mDoctors.get(position).getStock() > 0;
		// A new listener is set on every bind so that a recycled view carries the current position
		// and not the one it was first inflated for.
		convertView.setOnClickListener(new SearchListener(position,isSubscribeStatus));

		return convertView;
	}

	private void addItemView(int position, ViewHolder viewHolder) {
		// 加载icon
		String imagePath = mDoctors.get(position).getIcon();
		// For a null or empty icon, the null URL clears whatever image a recycled row was loading
		// or showing before the placeholder is set; without it, the previous doctor's picture
		// could show up later.
		if (imagePath != null && !"".equals(imagePath)) {
			viewHolder.item_imageView_doctorIcon.setImageUrl(imagePath, loader);
		}else{
			viewHolder.item_imageView_doctorIcon.setImageUrl(null, loader);
			viewHolder.item_imageView_doctorIcon.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.ic_bg_doctor_icon));
		}

		// 加载name
		viewHolder.item_textView_name.setText(mDoctors.get(position)
				.getRealName());
		// 加载职称
		viewHolder.item_textView_jobTitle.setText(mDoctors.get(position)
				.getJobtitle());
		// 加载医院
		viewHolder.item_textView_hospital.setText(mDoctors.get(position)
				.getHospital());
		// 加载部门
		viewHolder.item_textView_dep.setText(mDoctors.get(position)
				.getDepartments());
		// 加载价格
		viewHolder.item_textView_price.setText("¥ "
				+ mDoctors.get(position).getPrice());
		
		// 是否还有号可预约
		Boolean isSubscribeStatus = mDoctors.get(position).getStock() > 0;
		// Stock above zero shows a white "预约" button and hides the full label; zero or negative
		// stock shows the full label and a blue "申请加号" button. The state is set both ways on every
		// bind, so recycled rows never keep the other state.
		if (isSubscribeStatus) {
			viewHolder.item_textView_full.setVisibility(View.GONE);
			viewHolder.item_button_make
					.setBackgroundResource(R.drawable.bg_shape_make);
			viewHolder.item_button_make.setTextColor(Color.WHITE);
			viewHolder.item_button_make.setText("预约");
		} else {
			viewHolder.item_textView_full.setVisibility(View.VISIBLE);
			viewHolder.item_button_make
					.setBackgroundResource(R.drawable.bg_shape_plussign);
			viewHolder.item_button_make.setTextColor(activity.getResources()
					.getColor(R.color.bg_blue));
			viewHolder.item_button_make.setText("申请加号");
		}
		// The button's listener carries the same stock flag that styled it, so the click path
		// always matches what the user sees.
		viewHolder.item_button_make.setOnClickListener(new SearchListener(position, isSubscribeStatus));
	}

	/**
	 * Builds a dialog from dialog_add_time_prompt. Both of its buttons get a SearchListener with
	 * no stock, and because neither id is item_button_make, either button opens DoctorInfoActivity
	 * for that position.
	 */
	private void addDocTime(int position) {
		dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_add_time_prompt);
		window.setGravity(Gravity.CENTER);
		aldog_button_addMake_yes = ((Button) window
				.findViewById(R.id.aldog_button_addMake_yes));
		aldog_button_addMake_no = ((Button) window
				.findViewById(R.id.aldog_button_addMake_no));
		aldog_button_addMake_yes.setOnClickListener(new SearchListener(position, false));
		aldog_button_addMake_no.setOnClickListener(new SearchListener(position, false));
	}

	/**
	 * Holds the row's child views so a recycled row needs no new findViewById calls.
	 */
	class ViewHolder {
		// item docicon 根布局
		public RelativeLayout item_relative_docIcon;
		// item 头像
		public NetworkImageView item_imageView_doctorIcon;
		// item info 标题与剩下部分
		public LinearLayout item_linear_info;
		// item info 标题 根布局
		public LinearLayout item_linear_title;
		// item info 标题 姓名
		public TextView item_textView_name;
		// item info 标题 职称
		public TextView item_textView_jobTitle;
		// item info 医院
		public TextView item_textView_hospital;
		// item info 部门
		public TextView item_textView_dep;
		// item 价格
		public TextView item_textView_price;
		// item 已满
		public TextView item_textView_full;
		// item 预约
		public Button item_button_make;
	}

	/**
	 * 列表项及预约按钮点击事件
	 * 
	 */
	class SearchListener implements View.OnClickListener {

		/**
		 * Position and stock flag are fixed when the row is bound; the doctor's data itself is
		 * read from mDoctors only when the click happens.
		 */
		private int position;
		private boolean isSubscribeStatus;

		public SearchListener(int position,boolean isSubscribeStatus) {
			super();
			this.position = position;
			this.isSubscribeStatus = isSubscribeStatus;
		}

		@Override
		public void onClick(View v) {
			// If mDoctors shrank after this row was bound, this get throws, so the list must not
			// change without a notifyDataSetChanged call.
			String doctorId = mDoctors.get(position).getId();
			String goodsId = mDoctors.get(position).getGoodsId();
			switch (v.getId()) {
			case R.id.item_button_make:
				// The static order fields in OrderHelper are reset before every booking attempt,
				// so no earlier order id or user name reaches the screens opened below.
				OrderHelper.ORDER_ID_ONLY = null;
				OrderHelper.ORDER_USER_NAME = null;
				// The footprint is saved before the login check, so taps by logged-out users are
				// recorded too.
				saveFootprint(doctorId);
				// A null mUserId means no one is logged in; the user goes straight to
				// LoginActivity, with no prompt.
				if (activity.mUserId != null) {
					if (isSubscribeStatus) {
						checkIsUnfinished(v,doctorId,goodsId);
					} else {
                          // Doctors with no stock skip the unfinished-order check and go to the
                          // add-slot request screen.
                          openPlussign(doctorId);
					}
				} else {
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
				}
				break;
			default:
				Intent intent = new Intent(activity, DoctorInfoActivity.class);
				intent.putExtra("docId", doctorId);
				activity.startActivity(intent);
				break;
			}
		}

	}
	
	/**
	 * 申请加号
	 * @param doctorid
	 */
	private void openPlussign(String doctorid) {
		// The extra key is "docId", the same key used for DoctorInfoActivity.
		Intent intent = new Intent(activity, PlussignActivity.class);
		intent.putExtra("docId", doctorid);
		activity.startActivity(intent);
	}
	
	/**
	 * Builds a confirmation dialog in code with a centred "请先登录!" message; "登录" closes it and
	 * opens LoginActivity, and "取消" only closes it.
	 */
	private void login() {
		TextView tv_message = new TextView(activity);
		tv_message.setText("请先登录!");
		tv_message.setTextSize(20F);
		tv_message.setGravity(Gravity.CENTER);
		LinearLayout layout_msg = new LinearLayout(activity);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_msg.addView(tv_message, pm);
		layout_msg.setPadding(0, 20, 0, 0);
		layout_msg.setGravity(Gravity.CENTER);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("提示");
		dialog.setView(layout_msg);
		dialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * 更新最近访问的医生ids
	 * 
	 * @param docId
	 */
	private void saveFootprint(String docId) {
		// The ids are stored as one comma-joined string under "zuji", and only the first stored
		// value is read. Example: stored "a,b,c,d,e", tapping c gives [c,a,b,d,e] with five
		// entries, so nothing is removed; tapping f gives [f,a,b,c,d,e], and removing index 5
		// leaves "f,a,b,c,d".
		BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(activity);
		List<String> ids = jsonDataDao.queryBaseJSONData("zuji");
		// 如果不存在
		if (ids == null || ids.size() == 0) {
			jsonDataDao.addBaseJSONData("zuji", docId);
		} else {
			// StringUtils.split skips empty tokens, so doubled or trailing commas in the stored
			// value never produce empty ids.
			String[] docids = StringUtils.split(ids.get(0), ",");
			List<String> docidList = new ArrayList<String>();
			docidList.add(docId);
			for (int i = 0; i < docids.length; i++) {
				// Any earlier copy of the tapped id is left out, so the id appears once and only
				// at the front; the order is most recent first.
				if (!docId.equals(docids[i])) {
					docidList.add(docids[i]);
				}
			}
			// Only one entry is ever removed, so the list stays at five or fewer only as long as
			// the stored value never held more than five.
			if (docidList.size() > 5) {
				docidList.remove(5);
			}
			String docIds = StringUtils.join(docidList.toArray(), ",");
			jsonDataDao.updateBaseJSONData("zuji", docIds);
		}
	}
	
	/**
	 * 检验是否用未完成订单
	 * @param view
	 * @param docId
	 * @param goodsId
	 */
	private void checkIsUnfinished(final View view, final String docId, final String goodsId) {
		// Disabling the button stops a second tap from sending a second MAKE_PRE request while
		// this one is still running.
		view.setEnabled(false); //点击后使其无效
	    Map<String,String> params = new HashMap<String,String>();
		params.put("userId", activity.mUserId);
		// The server is asked for this user's unfinished orders; ReqListener reports 100 for a
		// response and 101 for a request error, and any other code leaves the screen unchanged.
		activity.appReqToPost(ApiUrl.MAKE_PRE, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				// The button is re-enabled before the result is handled, so it is usable again
				// whatever the outcome.
				view.setEnabled(true);
				switch (startCode) {
				case 100:
					analysisCheckResult(res, docId, goodsId);                                       
					break;
				case 101:
					ToastUtil.showShortToast(activity, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}
	/**
	 * The same response is parsed twice: first as AbstractMessage to read the status code, then as
	 * CheckUserOrderVo, but only on success.
	 */
	private void analysisCheckResult(String res, String docId, String goodsId) {
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		// Codes that map to none of these three cases give no feedback at all.
		switch (commonEnum) {
		case SUCCESS:
			CheckUserOrderVo checkUserOrderVo = JSONObject.parseObject(res, CheckUserOrderVo.class);
			final List<UnfinishedOrder> orders = checkUserOrderVo.getOrders();
			// Any unfinished order blocks new booking: only the first is offered for payment or
			// cancellation, and an empty list goes straight to choosing a time.
			if(orders.size() > 0){
				//弹出未完成订单提示框
				 promptUnfinished(orders.get(0));  // 只提示第一个
			}else{
				// Both goodsId and docId go to the time-selection screen.
				Intent intent = new Intent(activity, DoctorTimeActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("docId", docId);
				activity.startActivity(intent);
			}
			break;
		case FAILED:
			ToastUtil.showShortToast(activity, "请稍后重试");
			break;
		case SRVICEERR:
			ToastUtil.showShortToast(activity, "请稍后重试");
			break;
		}
	}
	/**
	 * Confirming opens PayActivity with the "update" action and the order id, to finish paying for
	 * the existing order; declining sends the order to be cancelled on the server.
	 */
	private void promptUnfinished(final UnfinishedOrder order) {
		activity.showSelectPrompt(
				activity.getString(R.string.dialog_title_prompt),
				activity.getString(R.string.dialog_msg_makeRepeat),
				activity.getString(R.string.dialog_btn_yes_makeRepeat),
				activity.getString(R.string.dialog_btn_no_makeRepeat),
				new BaseActivity.OnDialogCertianClickListener() {

					@Override
					public void OnDialogCertianClick(AlertDialog dialog,
							View v) {
						String orderId = order.getId();
						Intent intent = new Intent(activity,PayActivity.class).setAction("update");
						intent.putExtra("orderId", orderId);
						activity.startActivity(intent);
					}
				}, new BaseActivity.OnDialogDisClickListener() {

					@Override
					public void OnDialogDisClick(AlertDialog dialog, View v) {
						String orderId = order.getId();
						cancelUnfinishedOrder(orderId);
					}
				});
	}
	
	/**
	 * Cancels the order through MAKE_CANCEL and reports the result only as a toast; the list is
	 * not refreshed, and the user has to tap again to book.
	 */
	private void cancelUnfinishedOrder(String orderId) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("orderId", orderId);
		activity.appReqToPost(ApiUrl.MAKE_CANCEL, params, new ReqListener() {
			
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case 100:
					// The status code is read the same way as in analysisCheckResult: SUCCESS
					// confirms the cancel, and FAILED and SRVICEERR both ask the user to retry.
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						ToastUtil.showShortToast(activity, "取消成功");
						break;
					case FAILED:
						ToastUtil.showShortToast(activity, "请稍后重试");
						break;
					case SRVICEERR:
						ToastUtil.showShortToast(activity, "请稍后重试");
						break;
					}
					break;
				case 101:
					ToastUtil.showShortToast(activity, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
				
			}
		});
	}
}
