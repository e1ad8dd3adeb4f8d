/*
 * Shows one past medical record: on creation it reads a record id from the launching intent, posts
 * it to the server, and fills in the complaint text, the follow-up date section and a grid of
 * photos from the reply. Photos pass through the shared static list
 * BitmapListUtil.tempSelectBitmap. Each downloaded bitmap is saved to a file and appended to that
 * list, and the grid is rebuilt from the list after every download and on every onResume. Tapping
 * a thumbnail opens LookImageActivity with that thumbnail's index, and that screen reads the same
 * list. Leaving through the back button or the back key clears the list.
 */
package com.vellalia.patient.activity.attach;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.CaseInfo;
import com.vellalia.patient.entity.CaseMedia;
import com.vellalia.patient.entity.ImageItem;
import com.vellalia.patient.entity.Record;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.BitmapListUtil;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.util.FileUtils;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看历史病例
 *
 */
public class CaseHistoryActivity extends Base2Activity {
	private final static String TAG = "CaseHistoryActivity";
	
	/**
	 * One click handler is shared by the back button and every photo thumbnail, and it tells them
	 * apart by view id.
	 */
	private CaseHActivityListener mListener;
	
	private View root;
	
	private TextView caseH_textView_describe;
	private GridLayout caseH_grid_photos;
	private TextView caseH_textView_describeDoc;
	/**
	 * Read from the "medicalRecordId" intent extra and sent unchanged as the request parameter of
	 * the same name.
	 */
	private String medicalRecordId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		root = getLayoutInflater().inflate(R.layout.activity_case_history, null);
		setContentView(root);
	        
		// initUtil must run before initView, because initView attaches mListener to the back
		// button and would attach null if the order were swapped.
		initUtil();
		initView();
		
		// The request is sent only after initView, so the callback can write into the text views
		// and the grid assigned there.
		reqCaseData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the grid from whatever the shared list holds when the screen comes back to the
		// front, for example after returning from LookImageActivity.
		updateImageList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initUtil(){
		mListener = new CaseHActivityListener();
		medicalRecordId = getIntent().getStringExtra("medicalRecordId");
	}
	
	private void initView(){
		//返回键
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		//title
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("病历信息");
		// With COMPLEX_UNIT_PX, the value returned by sizeToWin is used as raw pixels without
		// further density scaling.
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		//title菜单键
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		
		// Makes the included title bar background fully opaque, since 255 is the maximum alpha a
		// Drawable accepts.
		findViewById(R.id.caseH_include_title).getBackground().setAlpha(255); 
		
		TextView caseH_textView_desPrompt = (TextView) findViewById(R.id.caseH_textView_desPrompt);
		caseH_textView_desPrompt.setPadding(sizeToWin(20), sizeToWin(40), 0, sizeToWin(20));
		caseH_textView_desPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
		
		LinearLayout caseH_linear_desRoot = (LinearLayout) findViewById(R.id.caseH_linear_desRoot);
		LinearLayout.LayoutParams lp_caseH_linear_desRoot = (LinearLayout.LayoutParams) caseH_linear_desRoot.getLayoutParams();
		lp_caseH_linear_desRoot.leftMargin = sizeToWin(20);
		lp_caseH_linear_desRoot.rightMargin = sizeToWin(20);
		caseH_linear_desRoot.setPadding(0, sizeToWin(30), 0, 0);
		
		caseH_textView_describe = (TextView) findViewById(R.id.caseH_textView_describe);
		LinearLayout.LayoutParams lp_caseH_textView_describe = (LinearLayout.LayoutParams) caseH_textView_describe.getLayoutParams();
		lp_caseH_textView_describe.leftMargin = sizeToWin(26);
		lp_caseH_textView_describe.rightMargin = sizeToWin(26);
		caseH_textView_describe.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		caseH_grid_photos = (GridLayout) findViewById(R.id.caseH_grid_photos);
		caseH_grid_photos.setPadding(0, sizeToWin(30), 0, sizeToWin(36));
		
		TextView caseH_textView_desDoc = (TextView) findViewById(R.id.caseH_textView_desDoc);
		caseH_textView_desDoc.setPadding(sizeToWin(20), sizeToWin(40), 0, sizeToWin(20));
		caseH_textView_desDoc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
		
		caseH_textView_describeDoc = (TextView) findViewById(R.id.caseH_textView_describeDoc);
		LinearLayout.LayoutParams lp_caseH_textView_describeDoc = (LinearLayout.LayoutParams) caseH_textView_describeDoc.getLayoutParams();
		lp_caseH_textView_describeDoc.leftMargin = sizeToWin(20);
		lp_caseH_textView_describeDoc.rightMargin = sizeToWin(20);
		caseH_textView_describeDoc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		caseH_textView_describeDoc.setPadding(sizeToWin(20), sizeToWin(20), 0, sizeToWin(20));
	}
	//病历详情：病情描述、复诊日期和图片
	private void reqCaseData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("medicalRecordId",medicalRecordId);
		this.appReqToPost(ApiUrl.MAIN_MYMEDICALRECORD, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				// startCode is either REQ_OK with the response body in res, or REQ_ERR with the
				// failure in err.
				switch (startCode) {
				case REQ_OK:
					// The body is parsed twice: first as AbstractMessage to read the status code,
					// then as CaseInfo for the record data, but only when that code maps to
					// SUCCESS.
					AbstractMessage message = JSONObject.parseObject(res,AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
						case SUCCESS:
							CaseInfo caseInfo = JSONObject.parseObject(res,CaseInfo.class);
							
							Record record = caseInfo.getMedical_record();
							if(record != null){
								caseH_textView_describe.setText(record.getComplain());
								
								int result = record.getResult();
								// A result of 1 shows the next visit date in Chinese year, month
								// and day form, and 2 hides both the label and the date view. Any
								// other value leaves both views visible with no date text set.
								if(result == 1){
									Date nextDate = record.getNext();
									caseH_textView_describeDoc.setText(DateUtil.dateToString(nextDate,"yyyy年MM月dd日"));
								}else if(result == 2){
									findViewById(R.id.caseH_textView_desDoc).setVisibility(View.GONE);
									caseH_textView_describeDoc.setVisibility(View.GONE);
								}
							}
							
							List<CaseMedia> media = caseInfo.getMedicalResult();
							// Cleared before any download starts, so the list holds only this
							// record's photos; this happens even when the reply has no media.
							BitmapListUtil.tempSelectBitmap.clear();
							if(media != null){
								for(int i=0;i <media.size() ;i++){
									if(media != null){
										ImageLoader loader = VolleyHepler.getInstance().getImageLoader();
										// Downloads are asynchronous, so images are appended in
										// the order they arrive rather than the order of the media
										// list. A thumbnail's index therefore follows completion
										// order.
										loader.get(media.get(i).getUrl(), new ImageLoader.ImageListener() {
											@Override
											public void onResponse(ImageLoader.ImageContainer container,boolean isImmediate) {
												// The name joins the current milliseconds with the
												// list size, so 5000 ms and size 2 give "50002". The
												// size suffix keeps two saves within the same
												// millisecond apart.
												String fileName = System.currentTimeMillis() +""+ BitmapListUtil.tempSelectBitmap.size();  
												
												Bitmap bm = container.getBitmap();
												// Volley's ImageLoader can first call back
												// immediately with a null bitmap when the image is
												// not cached, and the null check skips that call.
												// Nothing is saved or drawn once the activity is
												// finishing or being recreated.
												if(bm != null && !isFinishing() && !isChangingConfigurations()){
													String imagePath = FileUtils.saveBitmap(bm, fileName);
													
													ImageItem takePhoto = new ImageItem();
													takePhoto.setBitmap(bm);
													takePhoto.setImagePath(imagePath);
													BitmapListUtil.tempSelectBitmap.add(takePhoto);
													// The grid is rebuilt after each image, so photos
													// appear one at a time as they arrive.
													updateImageList();
												}
												
											}
											
											// A failed download is ignored, and that photo simply
											// never enters the list or the grid.
											@Override
											public void onErrorResponse(VolleyError error) {
												
											}
										});
									}
								}
							}
							break;
						default:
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
	
	/**
	 * Handles clicks on the back button and on thumbnails, choosing the branch by the clicked
	 * view's id.
	 */
	class CaseHActivityListener implements View.OnClickListener{
		private int viewId;
		
		public CaseHActivityListener(int viewId){
			this.viewId = viewId;
		}
		
		public CaseHActivityListener(){
			
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finishView();
				break;
			default:
				// Any view other than the back button is treated as a thumbnail. Its tag must be
				// the Integer index set in updateImageList, and it is passed on as "selection"
				// with the action "updateCase".
				startActivity(
						new Intent(CaseHistoryActivity.this, LookImageActivity.class)
						.setAction("updateCase")
						.putExtra("selection", ((Integer)v.getTag()).intValue()));
				break;
			}
		}
	}
	
	private void updateImageList(){
		// All children are removed first, so repeated calls after each download or resume do not
		// duplicate thumbnails.
		caseH_grid_photos.removeAllViews();
		
		for(int i=0; i<BitmapListUtil.tempSelectBitmap.size(); i++){
			RelativeLayout relative = new RelativeLayout(this);
			GridLayout.LayoutParams lp_relative = new GridLayout.LayoutParams();
			// Each cell is a fixed square of 155 scaled units with a 10-unit margin on every side.
			lp_relative.width = sizeToWin(155);
			lp_relative.height = sizeToWin(155);
			lp_relative.leftMargin = sizeToWin(10);
			lp_relative.rightMargin = sizeToWin(10);
			lp_relative.topMargin = sizeToWin(10);
			lp_relative.bottomMargin = sizeToWin(10);
			relative.setLayoutParams(lp_relative);
			ImageView imgView = new ImageView(this);
			RelativeLayout.LayoutParams lp_imgView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imgView.setLayoutParams(lp_imgView);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setImageBitmap(BitmapListUtil.tempSelectBitmap.get(i).getBitmap());
			// The list index is stored as the tag, and onClick reads it back as the starting image
			// for the viewer.
			imgView.setTag(i);
			imgView.setOnClickListener(mListener);
			relative.addView(imgView);

			caseH_grid_photos.addView(relative);
		}
	}
	
	private void finishView(){
		// Clearing the static list keeps the next screen that uses it from seeing this record's
		// photos.
		BitmapListUtil.tempSelectBitmap.clear();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		// The back key clears the list and finishes the activity, and the event is still passed on
		// to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishView();
			flag = super.onKeyDown(keyCode, event);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
}
