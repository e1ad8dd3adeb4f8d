/*
 * Lets a patient write a description of their condition and attach photos, either as a new case or
 * as an edit of an existing record loaded from the server. The intent action picks the mode and
 * the menu button's label. Photos live in the shared static BitmapListUtil.tempSelectBitmap list;
 * camera results and server downloads fill it, and updateImageList draws it. Submitting runs in a
 * fixed order: fetch an upload token from the app server, upload every photo to Qiniu, collect the
 * CDN URLs, then post the text with the comma-joined URLs to the order endpoint or the patient
 * endpoint. finishView empties the shared list on the way out.
 */
package com.vellalia.patient.activity.attach;

import com.vellalia.patient.util.ApiUrl;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.CaseInfo;
import com.vellalia.patient.entity.CaseMedia;
import com.vellalia.patient.entity.ImageItem;
import com.vellalia.patient.entity.Record;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.helper.OrderHelper;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.BaseActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.BitmapListUtil;
import com.vellalia.patient.util.FileUtils;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.QiNiuTokenVo;
import com.vellalia.patient.volly.VolleyHepler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CaseActivity extends Base2Activity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * camera capture from an album pick.
	 */
	private static final int TAKE_PICTURE = 1001;
	private static final int TAKE_ALBUM = 1002;

	private static final String TAG = "CaseActivity";

	// 定义
	private CaseActivityListener mListener;
	private InputMethodManager mInputMethodManager;

	private View root;

	private Button title_button_menu;
	private EditText case_editText_describe;
	private GridLayout case_grid_photos;
	private LinearLayout case_linear_addPhoto;

	// 选择图片弹出
	private PopupWindow selectPhotoPop;
	private LinearLayout selectP_linear_sRoot;

	/**
	 * Text sent by both submit methods; it is filled from the server record when editing and from
	 * the trimmed edit text just before submitting.
	 */
	private String complain;
	// 长按删除的图片
	private boolean isShowDelectButton;
	/**
	 * Views whose visibility onLongClick toggles; updateImageList empties this list on every
	 * rebuild.
	 */
	private List<View> delectViews;

	// 七牛返回的图片KEY值
	private List<String> imgKeys;

	// 判断是添加预约病例还是非预约病例
	private String mAction;
	private String patientId;
	private String medicalRecordId;
	/**
	 * A non-null orderId selects the reservation flow (submitDataMake and the no-photo
	 * confirmation); null selects the patient flow.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the photo popup anchors to it with showAtLocation.
		root = getLayoutInflater().inflate(R.layout.activity_case, null);
		setContentView(root);

		// initUtil must run first, because initView reads mAction and wires mListener and
		// mInputMethodManager.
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
		// 图片回显
		updateImageList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initUtil() {

		mListener = new CaseActivityListener();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mAction = getIntent().getAction();
		patientId = getIntent().getStringExtra("patientId");
		medicalRecordId = getIntent().getStringExtra("medicalRecordId");
		orderId = getIntent().getStringExtra("orderId");

		if (orderId != null) {
			// 预约完成要全部关闭所有的界面
			if ("addCase_order".equals(mAction)) {
				// For a freshly booked reservation, finishes each activity in the application's
				// activity list.
				List<Activity> activitys = mApplication.getActivities();
				for (Activity activity : activitys)
					activity.finish();
			}
			// The shared OrderHelper order fields are cleared whenever an order id arrives, for
			// both add and update actions.
			OrderHelper.ORDER_ID_ONLY = null;
			OrderHelper.ORDER_USER_NAME = null;
		}

		delectViews = new ArrayList<View>();
		imgKeys = new ArrayList<String>();
	}

	private void initView() {
		// 标题
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("自述信息");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));

		title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.VISIBLE);
		title_button_menu.setText("编辑");
		title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		title_button_menu.setOnClickListener(mListener);
		// Forces the title bar background fully opaque (255 on the 0 to 255 alpha scale).
		findViewById(R.id.case_include_title).getBackground().setAlpha(255);

		LinearLayout case_linear_caseRoot = (LinearLayout) findViewById(R.id.case_linear_caseRoot);
		case_linear_caseRoot.setPadding(0, sizeToWin(28), 0, sizeToWin(18));

		case_editText_describe = (EditText) findViewById(R.id.case_editText_describe);
		LinearLayout.LayoutParams lp_case_editText_describe = (LayoutParams) case_editText_describe
				.getLayoutParams();
		lp_case_editText_describe.height = sizeToWin(400);
		case_editText_describe.setPadding(sizeToWin(20), 0, sizeToWin(20), 0);
		case_editText_describe.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		case_editText_describe.setOnClickListener(mListener);

		LinearLayout.LayoutParams lp_case_view_line = (LayoutParams) findViewById(
				R.id.case_view_line).getLayoutParams();
		lp_case_view_line.leftMargin = sizeToWin(20);
		lp_case_view_line.rightMargin = sizeToWin(20);
		lp_case_view_line.bottomMargin = sizeToWin(32);

		case_grid_photos = (GridLayout) findViewById(R.id.case_grid_photos);
		case_grid_photos.setPadding(sizeToWin(10), 0, sizeToWin(10), 0);

		case_linear_addPhoto = (LinearLayout) findViewById(R.id.case_linear_addPhoto);
		GridLayout.LayoutParams lp_case_linear_addPhoto = (android.widget.GridLayout.LayoutParams) case_linear_addPhoto
				.getLayoutParams();
		// The add tile uses the same 155 size and 10 margins as the photo cells in
		// updateImageList, so it lines up with them in the grid.
		lp_case_linear_addPhoto.width = sizeToWin(155);
		lp_case_linear_addPhoto.height = sizeToWin(155);
		lp_case_linear_addPhoto.leftMargin = sizeToWin(10);
		lp_case_linear_addPhoto.rightMargin = sizeToWin(10);
		lp_case_linear_addPhoto.topMargin = sizeToWin(10);
		lp_case_linear_addPhoto.bottomMargin = sizeToWin(10);
		case_linear_addPhoto.setOnClickListener(mListener);

		TextView case_textView_addPhoto = (TextView) findViewById(R.id.case_textView_addPhoto);
		case_textView_addPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(24));

		// The add actions start with an editable field and a submit label. The update actions load
		// the record and make the field non-focusable, so the menu button first switches into edit
		// mode.
		switch (mAction) {

		// 新增病例，预约用户在预约完成才能添加病例和照片
		case "addCase_order":
			title_button_menu.setText("完成(3/3)");
			// 弹出键盘
			mInputMethodManager.showSoftInput(case_editText_describe,
					InputMethodManager.SHOW_FORCED);
			break;

		// 新增病例，非预约用户
		case "addCase_patient":
			title_button_menu.setText("保存");
			// 弹出键盘
			mInputMethodManager.showSoftInput(case_editText_describe,
					InputMethodManager.SHOW_FORCED);
			break;

		// 更新病例
		case "updateCase_order":
		case "updateCase_patient":
			// The request is asynchronous; the field and the photo grid fill in when the response
			// arrives.
			reqCaseData();
			// Focusability is the flag that the menu button and field click handlers test to
			// choose between entering edit mode and submitting.
			case_editText_describe.setFocusable(false);
			break;
		}
	}

	// 获取病例信息
	private void reqCaseData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("medicalRecordId", medicalRecordId);

		appReqToPost(ApiUrl.MAIN_MYMEDICALRECORD, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					// The body is parsed twice: first as AbstractMessage for its code, then as
					// CaseInfo for the payload on SUCCESS. Other codes are ignored.
					AbstractMessage message = JSONObject
							.parseObject(res, AbstractMessage.class);
					switch (CommonEnum.getCommonEnum(message.getCode())) {
					case SUCCESS:
						CaseInfo caseInfo = JSONObject.parseObject(
								res, CaseInfo.class);
						if (caseInfo != null) {
							Record record = caseInfo.getMedical_record();
							List<CaseMedia> media = caseInfo.getMedicalResult();
							
							if(record != null) {
								complain = record.getComplain();
								
								if (complain != null) {
									case_editText_describe.setText(complain);
									// EditText定位到末尾
									case_editText_describe.setSelection(complain
											.length() <= 300 ? complain
											.length() : 300);
								}
							}
							
							// Empties the shared photo list before downloading, so the grid shows
							// only this record's images.
							BitmapListUtil.tempSelectBitmap.clear();
							if (media != null) {
								for (int j = 0; j < media.size(); j++) {
									if (media != null) {
										ImageLoader imgLoader = VolleyHepler
												.getInstance().getImageLoader();

										// Each media URL is loaded through Volley's shared
										// ImageLoader, and each success appends one item and
										// redraws the grid.
										imgLoader
												.get(media.get(j).getUrl(),
														new ImageListener() {

															@Override
															public void onResponse(
																	ImageContainer response,
																	boolean isImmediate) {
																// The name is the current time followed by the list
																// size; for example, a time ending 5123 with two
																// photos already loaded gives a name ending 51232.
																String fileName = String.valueOf(System
																		.currentTimeMillis())
																		+ BitmapListUtil.tempSelectBitmap
																				.size();
																Bitmap bm = response
																		.getBitmap();
																// Volley can call back immediately with a null
																// bitmap before the download completes, and the null
																// check skips that call. The finishing and
																// configuration checks stop additions to the shared
																// list once the screen is going away.
																if (bm != null && !isFinishing() && !isChangingConfigurations()) {
																	// Saved to a file because uploadToQiNiu reads each
																	// item's image path, so downloaded images are
																	// uploaded again with new keys on submit.
																	String imagePath = FileUtils
																			.saveBitmap(
																					bm,
																					fileName);
																	ImageItem takePhoto = new ImageItem();
																	takePhoto
																			.setBitmap(bm);
																	takePhoto
																			.setImagePath(imagePath);
																	BitmapListUtil.tempSelectBitmap
																			.add(takePhoto);
																	updateImageList();
																}
															}

															@Override
															public void onErrorResponse(
																	VolleyError error) {
															}
														});
									}
								}
							}
						}
						break;
					}
					break;
				case REQ_ERR:
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}

	// 从自己服务器获取七牛Token
	private void doUploadsToQiniu() {
		// The progress bar stays up across the token request, the uploads and the submit; the
		// failure branches and the submit responses dismiss it.
		showProBar();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);

		appReqToGet(ApiUrl.MAKE_GETQINIUTOKEN, params,
				new ReqListener() {

					@Override
					protected void resData(int startCode, String res,
							VolleyError err) {
						switch (startCode) {
						case REQ_OK:
							AbstractMessage message = JSONObject
									.parseObject(res, AbstractMessage.class);
							switch (CommonEnum.getCommonEnum(message.getCode())) {
							case SUCCESS:
								QiNiuTokenVo qiNiuTokenVo = JSONObject
										.parseObject(res, QiNiuTokenVo.class);
								if (qiNiuTokenVo == null) {
									dismissProBar();
									ToastUtil.showShortToast(CaseActivity.this,
											"请稍后重试");
								} else {
									// The token goes straight into the upload loop; each photo
									// upload uses the same token.
									uploadToQiNiu(qiNiuTokenVo.getToken() + "");
								}
								break;
							case FAILED:
							case SRVICEERR:
								dismissProBar();
								ToastUtil.showShortToast(CaseActivity.this,
										"请稍后重试");
								break;
							}
							
							break;
						case REQ_ERR:
							dismissProBar();
							ToastUtil.showShortToast(CaseActivity.this, "请稍后重试");
							Log.i(TAG, "-->" + err.getMessage());
							break;
						}
					}
				});
	}

	// 上传图片到七牛服务器
	private void uploadToQiNiu(String uploadToken) {
		String server = System.getProperty("vellalia.server");
		// With the stand-in as upload host, the SDK's upload logs don't go to Qiniu's log host either
		com.qiniu.android.collect.Config.isRecord = server == null;
		UploadManager uploadManager = server == null ? new UploadManager()
				: new UploadManager(new Configuration.Builder().useHttps(true)
						.zone(new FixedZone(new String[] { server.replace("https://", "") })).build());
		// Cleared so that URLs from an earlier attempt don't count toward this round's completion
		// total.
		imgKeys.clear();
		for (int i = 0; i < BitmapListUtil.tempSelectBitmap.size(); i++) {
			File imgFile = new File(BitmapListUtil.tempSelectBitmap.get(i)
					.getImagePath());
			if (imgFile != null) {
				// The key is "photo/" + time + user id + index + ".jpg"; the index keeps keys
				// distinct when the loop runs within one millisecond.
				uploadManager.put(imgFile, "photo/"
						+ System.currentTimeMillis() + mUserId + i + ".jpg",
						uploadToken, new UpCompletionHandler() {

							@Override
							public void complete(String key,
									ResponseInfo info, org.json.JSONObject response) {

								// Submission happens only once the key count equals the photo
								// count, so after any failed upload this round never submits.
								if (!info.isOK()) {
									dismissProBar();
									ToastUtil.showShortToast(CaseActivity.this,
											"请稍后重试");
								} else {
									imgKeys.add(ApiUrl.GLBQINIUCDN
											+ key);
									// Completion is counted, not ordered: with three photos, the
									// third successful callback triggers the submit, and the URLs
									// sit in callback order, which can differ from grid order.
									if (imgKeys.size() == BitmapListUtil.tempSelectBitmap
											.size()) {
										//根据是否为预约来区分
										if(orderId == null) {
											//非预约用户
											submitDataPatient();
										} else {
											//预约用户
											submitDataMake();
										}
										
									}
								}
							}
						}, null);
			}
		}
	}

	// 非预约用户提交病例
	private void submitDataPatient() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("patientId", patientId);
		// medicalRecordId is present only when editing an existing record; a new case omits it.
		if(medicalRecordId != null) params.put("medicalRecordId", medicalRecordId);
		params.put("complain", complain);

		// urls is left out when no photo was uploaded, as when a patient submits text only.
		if (imgKeys.size() > 0) {
			params.put("urls",
					StringUtils.join(imgKeys.toArray(), ","));
		}

		appReqToPost(ApiUrl.MAIN_CHANGEMEDICAL, params,
				new ReqListener() {

					@Override
					protected void resData(int startCode, String res,
							VolleyError err) {
						switch (startCode) {
						case REQ_OK:
							dismissProBar();
							AbstractMessage message = JSONObject
									.parseObject(res, AbstractMessage.class);
							switch (CommonEnum.getCommonEnum(message.getCode())) {
							case SUCCESS:
								ToastUtil.showShortToast(CaseActivity.this,
										"提交成功");

								// Returns RESULT_OK with the launching intent to the caller before
								// closing.
								setResult(RESULT_OK, getIntent());
								BitmapListUtil.tempSelectBitmap.clear();
								finishView();
								break;
							case FAILED:
							case SRVICEERR:
								ToastUtil.showShortToast(CaseActivity.this,
										"请稍后重试");
								break;
							}
							break;
						case REQ_ERR:
							dismissProBar();
							ToastUtil.showShortToast(CaseActivity.this, "请稍后重试");
							Log.i(TAG, "-->" + err.getMessage());
							break;
						}
					}
				});
	}

	// 预约用户上传病例
	private void submitDataMake() {
		Map<String, String> params = new HashMap<String, String>();
		// The reservation submit sends only the order id, the text and the optional urls.
		params.put("orderId", orderId);
		params.put("complain", complain);

		if (imgKeys.size() > 0) {
			params.put("urls",
					StringUtils.join(imgKeys.toArray(), ","));
		}

		appReqToPost(ApiUrl.MAKE_FOURTHSTEP, params,
				new ReqListener() {

					@Override
					protected void resData(int startCode, String res,
							VolleyError err) {
						switch (startCode) {
						case REQ_OK:
							dismissProBar();
							AbstractMessage message = JSONObject
									.parseObject(res, AbstractMessage.class);
							switch (CommonEnum.getCommonEnum(message.getCode())) {
							case SUCCESS:
								ToastUtil.showShortToast(CaseActivity.this,
										"提交成功");
								finishView();
								break;
							case FAILED:
								ToastUtil.showShortToast(CaseActivity.this,
										"请稍后重试");
								break;
							case SRVICEERR:
								ToastUtil.showShortToast(CaseActivity.this,
										"请稍后重试");
								break;
							}
							break;
						case REQ_ERR:
							dismissProBar();
							ToastUtil.showShortToast(CaseActivity.this, "请稍后重试");
							Log.i(TAG, "-->" + err.getMessage());
							break;
						}
					}
				});
	}

	// 选择图片提示框弹出
	@SuppressLint("InflateParams")
	private void showSelectPrompt() {

		// Each call builds a new popup and replaces the field, so the listener always dismisses
		// the most recent one.
		selectPhotoPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.layout_pop_select_photo, null);
		selectP_linear_sRoot = (LinearLayout) view
				.findViewById(R.id.selectP_linear_sRoot);

		selectPhotoPop.setWidth(LayoutParams.MATCH_PARENT);
		selectPhotoPop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with focusable and outside-touchable on, a touch
		// outside closes the popup.
		selectPhotoPop.setBackgroundDrawable(new BitmapDrawable());
		selectPhotoPop.setFocusable(true);
		selectPhotoPop.setOutsideTouchable(true);
		selectPhotoPop.setContentView(view);
		selectPhotoPop.showAtLocation(root, Gravity.BOTTOM, 0, 0);

		// 设置Pop内部控件响应事件
		view.findViewById(R.id.selectP_relative_root).setOnClickListener(
				mListener);
		view.findViewById(R.id.selectP_button_camera).setOnClickListener(
				mListener);
		view.findViewById(R.id.selectP_button_photo).setOnClickListener(
				mListener);
		view.findViewById(R.id.selectP_button_cancel).setOnClickListener(
				mListener);
	}

	// 更新图片列表信息
	private void updateImageList() {
		// Rebuilds the whole grid from the shared list. Each thumbnail carries its list index as
		// its tag, which the default click case reads to open the viewer at that image.
		delectViews.clear();
		case_grid_photos.removeAllViews();

		for (int i = 0; i < BitmapListUtil.tempSelectBitmap.size(); i++) {
			RelativeLayout relative = new RelativeLayout(CaseActivity.this);
			GridLayout.LayoutParams lp_relative = new GridLayout.LayoutParams();
			lp_relative.width = sizeToWin(155);
			lp_relative.height = sizeToWin(155);
			lp_relative.leftMargin = sizeToWin(10);
			lp_relative.rightMargin = sizeToWin(10);
			lp_relative.topMargin = sizeToWin(10);
			lp_relative.bottomMargin = sizeToWin(10);
			relative.setLayoutParams(lp_relative);
		
			ImageView imgView = new ImageView(CaseActivity.this);
			RelativeLayout.LayoutParams lp_imgView = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			imgView.setLayoutParams(lp_imgView);
			imgView.setScaleType(ScaleType.CENTER_CROP);
			imgView.setImageBitmap(BitmapListUtil.tempSelectBitmap.get(i)
					.getBitmap());
			imgView.setTag(i);
			imgView.setOnClickListener(mListener);
			relative.addView(imgView);

			case_grid_photos.addView(relative);
		}

		// The add tile is appended only while the grid has fewer than 8 children: 7 photos plus
		// the tile make 8, while 8 photos hide the tile.
		if (case_grid_photos.getChildCount() < 8) {
			case_grid_photos.addView(case_linear_addPhoto);
		}
	}

	// 确认不上传照片提示
	private void promptSendPhoto() {
		// Confirm goes to OnDialogCertianClick, which submits the reservation without photos;
		// cancel goes to an empty handler.
		showSelectPrompt("提示", "确定不用上传病例照片吗？", "确定", "取消", mListener,
				mListener);
	}

	// 完成
	private void finishView() {
		// Every exit path runs through here, so the shared list is emptied before the next screen
		// uses it; a new reservation also shows the completion prompt.
		BitmapListUtil.tempSelectBitmap.clear();

		if ("addCase_order".equals(mAction)) {
			showPrompt("预约完成，请准时上线");
		}

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;

		// Back runs finishView first, then the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishView();
			onKeyDown = super.onKeyDown(keyCode, event);
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}

		return onKeyDown;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case TAKE_PICTURE:
				// The camera thumbnail from the "data" extra is saved under the current time and
				// appended while the list holds 8 or fewer items.
				if (BitmapListUtil.tempSelectBitmap.size() <= 8) {
					String fileName = String.valueOf(System
							.currentTimeMillis());
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					String imagePath = FileUtils.saveBitmap(bm, fileName);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					takePhoto.setImagePath(imagePath);
					BitmapListUtil.tempSelectBitmap.add(takePhoto);
					updateImageList();
				}
				break;

			// 相册
			case TAKE_ALBUM:
				// An album result adds nothing here; it only redraws the grid from whatever the
				// shared list holds.
				if (BitmapListUtil.tempSelectBitmap.size() <= 8) {
					updateImageList();
				}
				break;
			}
		}
	}

	/**
	 * One listener serves every click, long click and dialog button on this screen, dispatching
	 * clicks by view id.
	 */
	class CaseActivityListener implements View.OnClickListener,
			View.OnLongClickListener, BaseActivity.OnDialogCertianClickListener,
			BaseActivity.OnDialogDisClickListener {

		private int viewId;

		public CaseActivityListener() {
		}

		public CaseActivityListener(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 选择照片
			case R.id.case_linear_addPhoto:
				showSelectPrompt();
				break;
			// 选择拍照
			case R.id.selectP_button_camera:
				startActivityForResult(
						new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
						TAKE_PICTURE);
				selectPhotoPop.dismiss();
				selectP_linear_sRoot.clearAnimation();
				break;
			// 弹窗外部区域
			case R.id.selectP_relative_root:
			// 取消
			case R.id.selectP_button_cancel:
				selectPhotoPop.dismiss();
				selectP_linear_sRoot.clearAnimation();
				break;
			// 手机相册
			case R.id.selectP_button_photo:
				startActivityForResult(new Intent(CaseActivity.this,
						AlbumActivity.class), TAKE_ALBUM);
				selectPhotoPop.dismiss();
				selectP_linear_sRoot.clearAnimation();
				break;
			// 图片的点击放大
			default:
				startActivity(new Intent(CaseActivity.this,
						LookImageActivity.class)
						.setAction("updateCase")
						.putExtra("selection", ((Integer) v.getTag()).intValue()));
				break;

			// 返回
			case R.id.title_imageButton_back:
				finishView();

				break;
			// 编辑或者提交
			case R.id.title_button_menu:
				// In update mode the first press enables editing and relabels the button to 保存;
				// the next press validates the text and submits.
				if (!case_editText_describe.isFocusable()) {
					title_button_menu.setText("保存");
					case_editText_describe.setFocusable(true);
					case_editText_describe.setFocusableInTouchMode(true);
					case_editText_describe.requestFocus();
					case_editText_describe.findFocus();

					mInputMethodManager.showSoftInput(case_editText_describe,
							InputMethodManager.SHOW_FORCED);
				} else {
					complain = case_editText_describe.getText().toString()
							.trim();

					// Text that is empty after trimming blocks the submit and shows a toast.
					if (StringUtils.isEmpty(complain)) {
						ToastUtil.showShortToast(CaseActivity.this, "请输入病情描述");
					} else {

							// With no photos, the patient flow posts directly and the reservation
							// flow asks for confirmation first; with photos, the token, upload and
							// submit chain runs.
							if (BitmapListUtil.tempSelectBitmap.size() == 0) {
								//判断预约需不需要提交照片
								if(orderId == null) {
									submitDataPatient();
								} else {
									promptSendPhoto();
								}
							} else {
								doUploadsToQiniu();
							}

						}
					}
				break;
			// 描述
			case R.id.case_editText_describe:
				// Tapping the read-only field also enters edit mode, the same as the menu button's
				// first press, but it never submits.
				if (!case_editText_describe.isFocusable()) {
					title_button_menu.setText("保存");
					case_editText_describe.setFocusable(true);
					case_editText_describe.setFocusableInTouchMode(true);
					case_editText_describe.requestFocus();
					case_editText_describe.findFocus();

					mInputMethodManager.showSoftInput(case_editText_describe,
							InputMethodManager.SHOW_FORCED);
				}
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Toggles every view in delectViews and flips the flag; returning false leaves the
			// long click unconsumed.
			for (int i = 0; i < delectViews.size(); i++) {
				delectViews.get(i).setVisibility(
						isShowDelectButton ? View.GONE : View.VISIBLE);
			}
			if (isShowDelectButton)
				isShowDelectButton = false;
			else
				isShowDelectButton = true;

			return false;
		}

		@Override
		public void OnDialogDisClick(AlertDialog dialog, View v) {
		}

		@Override
		public void OnDialogCertianClick(AlertDialog dialog, View v) {
			submitDataMake();
		}
	}
}
