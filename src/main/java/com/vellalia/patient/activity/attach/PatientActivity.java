/*
 * Shows one patient's header details and medical-record list, with a right-side drawer listing all
 * of the user's patients. onCreate sets up the views, then getPatientData posts the user id and
 * fills patients. setPatientData then picks the patient at selection, and upDatePatient fills the
 * header and calls getPatientCase, whose reply replaces medicalRecords. Both lists are created
 * once and refilled in place, then the adapters built from them are told to refresh. Returning
 * from add-patient or case screens with RESULT_OK reloads data, and cancelling while no patients
 * exist closes the screen.
 */
package com.vellalia.patient.activity.attach;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.CaseListAdapter;
import com.vellalia.patient.adapter.PatientListAdapter;
import com.vellalia.patient.entity.MedicalRecord;
import com.vellalia.patient.entity.Patient;
import com.vellalia.patient.entity.PatientCaseHistory;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.PatientCaseVo;
import com.vellalia.patient.vo.PatientVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类功能说明 我的病历
 */
public class PatientActivity extends Base2Activity{

	/**
	 * onActivityResult tells these request codes apart. REQUEST_ADDCASE is used both for adding a
	 * case and for opening an existing record.
	 */
	private static final int REQUEST_ADDPATIENT = 101;
	private static final int REQUEST_ADDCASE = 102;
	private static final String TAG = "PatientActivity";
	
	private PatientActivityListener mListener;
	private List<Patient> patients;
	private List<MedicalRecord> medicalRecords;
	private DrawerLayout case_drawer_root;
	private TextView case_textView_name,case_textView_sex,case_textView_age;
	private TextView case_textView_height,case_textView_weight,case_textView_manage;
	/**
	 * True while the drawer's patient list is in manage mode. The manage label then reads 完成
	 * instead of 管理, the adapter is told through upDateList, and patient taps do not change the
	 * shown patient.
	 */
	private boolean mIsShowDelect;
	private CaseListAdapter mCaseListAdapter;
	private PatientListAdapter mPatientAdapter;
	/**
	 * Index into patients of the patient shown in the header. upDatePatient and the add-case
	 * button read it; drawer taps and onActivityResult after adding a patient set it.
	 */
	public int selection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_patient);
		// initUtil must come first, because initView hands mListener and both lists to views and
		// adapters, and getPatientData's reply fills those same lists.
		initUtil();
		initView();
		getPatientData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initUtil(){
		mListener = new PatientActivityListener();
		patients = new ArrayList<Patient>();
		medicalRecords = new ArrayList<MedicalRecord>();
	}
	private void initView(){
		//DrawerLayout
		case_drawer_root = (DrawerLayout) findViewById(R.id.case_drawer_root);
		// Unlocked so the drawer can also be swiped open, not only opened by the menu button.
		case_drawer_root.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		//Title
		//返回按钮
		ImageButton case_imageButton_back = (ImageButton) findViewById(R.id.case_imageButton_back);
		case_imageButton_back.setOnClickListener(mListener);
		//更多按钮
		ImageButton case_imageButton_menu = (ImageButton) findViewById(R.id.case_imageButton_menu);
		case_imageButton_menu.setOnClickListener(mListener);
		//Title文件
		((TextView)findViewById(R.id.case_textView_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeToWin(32));
		//底层内容
		//上部人员氛围LinearLayout
		findViewById(R.id.case_linear_person).setPadding(0, sizeToWin(34), 0, sizeToWin(40));
		findViewById(R.id.case_relative_title).setBackgroundColor(this.getResources().getColor(R.color.bg_blue));
		//名字
		case_textView_name = (TextView) findViewById(R.id.case_textView_name);
		case_textView_name.setPadding(0, sizeToWin(36), 0, sizeToWin(46));
		case_textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(36));
		//性别
		case_textView_sex = (TextView) findViewById(R.id.case_textView_sex);
		case_textView_sex.setPadding(sizeToWin(100), 0, 0, 0);
		case_textView_sex.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		//年龄
		case_textView_age = (TextView) findViewById(R.id.case_textView_age);
		case_textView_age.setPadding(sizeToWin(100), 0, 0, 0);
		case_textView_age.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		//身高
		case_textView_height = (TextView) findViewById(R.id.case_textView_height);
		case_textView_height.setPadding(sizeToWin(100), 0, 0, 0);
		case_textView_height.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		//体重
		case_textView_weight = (TextView) findViewById(R.id.case_textView_weight);
		case_textView_weight.setPadding(sizeToWin(100), 0, 0, 0);
		case_textView_weight.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		//线
		LinearLayout.LayoutParams lp_case_view_line1 = (LinearLayout.LayoutParams)findViewById(R.id.case_view_line1).getLayoutParams();
		lp_case_view_line1.topMargin = sizeToWin(16);
		LinearLayout.LayoutParams lp_case_view_line2 = (LinearLayout.LayoutParams)findViewById(R.id.case_view_line2).getLayoutParams();
		lp_case_view_line2.topMargin = sizeToWin(16);
		//添加病例
		TextView case_textView_addCase = (TextView) findViewById(R.id.case_textView_addCase);
		LinearLayout.LayoutParams lp_case_textView_addCase = (LinearLayout.LayoutParams) case_textView_addCase.getLayoutParams();
		lp_case_textView_addCase.height = sizeToWin(100);
		case_textView_addCase.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		case_textView_addCase.setOnClickListener(mListener);
		//病例列表
		ListView case_listView_cases = (ListView) findViewById(R.id.case_listView_cases);
		// setPatientCaseData refills medicalRecords in place and then calls notifyDataSetChanged
		// on this adapter.
		mCaseListAdapter = new CaseListAdapter(this, medicalRecords);
		case_listView_cases.setAdapter(mCaseListAdapter);
		case_listView_cases.setOnItemClickListener(mListener);
		
		//menu
		LinearLayout case_linear_personEdit = (LinearLayout) findViewById(R.id.case_linear_personEdit);
		DrawerLayout.LayoutParams lp_case_linear_personEdit = (DrawerLayout.LayoutParams) case_linear_personEdit.getLayoutParams();
		lp_case_linear_personEdit.width = sizeToWin(520);
		//管理
		case_textView_manage = (TextView) findViewById(R.id.case_textView_manage);
		case_textView_manage.setPadding(sizeToWin(36), 0, 0, 0);
		case_textView_manage.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
		case_textView_manage.setOnClickListener(mListener);
		//增加人
		ImageButton case_imageButton_add = (ImageButton) findViewById(R.id.case_imageButton_add);
		case_imageButton_add.setPadding(0, 0, sizeToWin(30), 0);
		case_imageButton_add.setOnClickListener(mListener);
		//患者列表
		ListView case_listView_persons = (ListView) findViewById(R.id.case_listView_persons);
		mPatientAdapter = new PatientListAdapter(this, patients);
		case_listView_persons.setAdapter(mPatientAdapter);
		case_listView_persons.setOnItemClickListener(mListener);
	}
	
	/**
	 * Sends the user id and, on success, hands the raw reply to setPatientData. A failed request
	 * only writes a log line, so the lists keep their old contents.
	 */
	public void getPatientData(){
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		
		appReqToPost(ApiUrl.MAIN_MYCASEHISTORY, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					setPatientData(res);
					break;
				case REQ_ERR:
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
		
	}
	private void setPatientData(String res){
		
		AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
		
		// The reply is parsed twice: first as AbstractMessage to read the code, then, only on
		// SUCCESS, as PatientVo for the list. FAILED and SRVICEERR show the same retry toast.
		switch (CommonEnum.getCommonEnum(message.getCode())) {
		case SUCCESS:
			PatientVo patientVo = JSONObject.parseObject(res, PatientVo.class);
			// A null patient list leaves everything as it was. An empty one opens
			// AddPatientActivity, and cancelling that ends this screen through onActivityResult.
			if (patientVo.getPatient() != null) {
				patients.clear();
				patients.addAll(patientVo.getPatient());
				if (patients.size()>0)
				{
					// Shows the patient at selection and requests its records, then leaves manage
					// mode so the drawer shows its normal rows.
					upDatePatient();
					mIsShowDelect = false;      
					case_textView_manage.setText(mIsShowDelect ? "完成" : "管理");
					mPatientAdapter.upDateList(mIsShowDelect);
				}else {
					startActivityForResult(new Intent(this, AddPatientActivity.class),REQUEST_ADDPATIENT);
				}
			}
			break;
		case FAILED:
			ToastUtil.showShortToast(this, "请稍后重试");
			break;
		case SRVICEERR:
			ToastUtil.showShortToast(this, "请稍后重试");
			break;
		}
		
	}
	
	/**
	 * Posts patientId and passes a successful reply to setPatientCaseData. Errors are only logged.
	 */
	private void getPatientCase(String patientId){
		
		Log.i(TAG, "--------------patientId"+patientId);
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("patientId", patientId);
		
		appReqToPost(ApiUrl.MAIN_MYCASE, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					setPatientCaseData(res);
					break;
				case REQ_ERR:
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
			
		});
		
	}
	
	private void setPatientCaseData(String res){
		AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
		switch (CommonEnum.getCommonEnum(message.getCode())) {
		case SUCCESS:
			PatientCaseVo patientCaseVo = JSONObject.parseObject(res, PatientCaseVo.class);
			PatientCaseHistory caseHistory = patientCaseVo.getCase_history();
			// Cleared before the null check, so a case history with no records empties the list
			// instead of keeping the previous patient's cases.
			medicalRecords.clear();
			if (caseHistory.getRecords() != null) {
				medicalRecords.addAll(caseHistory.getRecords());
			}
			mCaseListAdapter.notifyDataSetChanged();
			break;
		case FAILED:
			ToastUtil.showShortToast(this, "请稍后重试");
			break;
		case SRVICEERR:
			ToastUtil.showShortToast(this, "请稍后重试");
			break;
		}
		
	}
	
	/**
	 * Relies on patients being non-empty and selection being a valid index. It starts the case
	 * request first, then restores left-aligned, padded header fields, the opposite of the
	 * centred, unpadded layout that setBaseUIdata applies.
	 */
	public void upDatePatient(){
		Patient patient = patients.get(selection);
		if (patient != null) {
			getPatientCase(patient.getId());
			case_textView_sex.setPadding(sizeToWin(100), 0, 0, 0);
			case_textView_sex.setGravity(Gravity.LEFT);
			case_textView_age.setPadding(sizeToWin(100), 0, 0, 0);
			case_textView_age.setGravity(Gravity.LEFT);
			case_textView_height.setPadding(sizeToWin(100), 0, 0, 0);
			case_textView_height.setGravity(Gravity.LEFT);
			case_textView_weight.setPadding(sizeToWin(100), 0, 0, 0);
			case_textView_weight.setGravity(Gravity.LEFT);
			case_textView_name.setText(""+patient.getRealName());
			// A gender string of 1 gives 男, and any other number gives 女.
			case_textView_sex.setText("性别: "+((Integer.parseInt(patient.getGender())==1)?"男":"女"));
			String age = "";
			// If the birthday fails to parse, age stays empty and the field reads only 年龄: with no
			// number. Otherwise the value from DateUtil.getAge is followed by 岁.
			try {
				Date birthday = DateUtil.strToDate(patient.getBirthday(), "yyyy-MM-dd");
				age = DateUtil.getAge(birthday)+"岁";
			} catch (Exception e) {
				e.printStackTrace();
			}
			case_textView_age.setText("年龄: "+age);
			case_textView_height.setText("身高: "+patient.getHeight()+"cm");
			case_textView_weight.setText("体重: "+patient.getWeight()+"kg");
		}
	}
	
	/**
	 * Puts the header back into its empty state, with centred placeholder labels, no records and
	 * manage mode off. This is the reverse of the layout that upDatePatient applies.
	 */
	public void setBaseUIdata(){
		case_textView_sex.setPadding(0, 0, 0, 0);
		case_textView_sex.setGravity(Gravity.CENTER);
		case_textView_age.setPadding(0, 0, 0, 0);
		case_textView_age.setGravity(Gravity.CENTER);
		case_textView_height.setPadding(0, 0, 0, 0);
		case_textView_height.setGravity(Gravity.CENTER);
		case_textView_weight.setPadding(0, 0, 0, 0);
		case_textView_weight.setGravity(Gravity.CENTER);
		case_textView_name.setText("姓名");
		case_textView_sex.setText("性别");
		case_textView_age.setText("年龄");
		case_textView_height.setText("身高");
		case_textView_weight.setText("体重");
		
		medicalRecords.clear();
		mIsShowDelect = false;
		case_textView_manage.setText(mIsShowDelect ? "完成" : "管理");
		mPatientAdapter.upDateList(mIsShowDelect);
		mCaseListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * One listener handles every clickable view and both lists, telling them apart by view id.
	 */
	class PatientActivityListener implements OnClickListener,OnItemClickListener{
		public int viewId;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.case_imageButton_back:
				finish();
				break;
			case R.id.case_imageButton_menu:
				// Opening the drawer always turns manage mode off, so patient rows select a
				// patient again.
				case_drawer_root.openDrawer(Gravity.RIGHT);
				mIsShowDelect = false;
				case_textView_manage.setText(mIsShowDelect ? "完成" : "管理");
				mPatientAdapter.upDateList(mIsShowDelect);
				break;
			case R.id.case_textView_addCase:
				// A case needs a patient to attach to; with no patients, the tap is ignored.
				if (patients.size() != 0) {
					startActivityForResult(new Intent(PatientActivity.this, CaseActivity.class).setAction("addCase_patient").putExtra("patientId", patients.get(selection).getId()),REQUEST_ADDCASE);
				}
				break;
			case R.id.case_textView_manage:
				if (mIsShowDelect) {
					mIsShowDelect = false;
				}else {
					mIsShowDelect = true;
				}
				case_textView_manage.setText(mIsShowDelect ? "完成" : "管理");
				mPatientAdapter.upDateList(mIsShowDelect);
				break;
			case R.id.case_imageButton_add:
				startActivityForResult(new Intent(PatientActivity.this,AddPatientActivity.class),REQUEST_ADDPATIENT);
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both lists share this handler, so the parent's id picks the branch.
			switch (parent.getId()) {
			case R.id.case_listView_cases:
				MedicalRecord medicalRecord = medicalRecords.get(position);
				int status = medicalRecord.getRecord().getResult();
				Intent intent = new Intent();
				// A result of 0 opens the record in CaseActivity in update mode, with its patient
				// id. Any other value opens CaseHistoryActivity. Both get medicalRecordId and
				// return under REQUEST_ADDCASE, so the case list refreshes.
				if(status == 0) {
					intent.setClass(PatientActivity.this, CaseActivity.class);
					intent.setAction("updateCase_patient");
					intent.putExtra("patientId", medicalRecord.getRecord().getPatientId());
				}else {
					intent.setClass(PatientActivity.this, CaseHistoryActivity.class);
				}
				intent.putExtra("medicalRecordId", medicalRecord.getRecord().getId());
				startActivityForResult(intent,REQUEST_ADDCASE);
				break;
			case R.id.case_listView_persons:
				// In manage mode, taps neither close the drawer nor change the shown patient.
				if (!mIsShowDelect) {
					case_drawer_root.closeDrawers();
					PatientActivity.this.selection=position;
					upDatePatient();
				}
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADDPATIENT: //添加用户
				// Set to the old count before reloading, so it points just past the old entries.
				// For example, with 3 patients, selection becomes 3, which is the fourth entry of
				// the reloaded list.
				selection = patients.size();
				getPatientData();
				break;
			case REQUEST_ADDCASE: //添加病例
				// Requests the current patient's records again, so an added or edited case shows
				// up.
				upDatePatient();
				break;
			}
		}else {
			// A result that is not OK with no patients leaves this screen, for example after the
			// automatic add-patient prompt is cancelled, since there is nothing to show.
			if (patients.size() == 0) {
				finish();
			}
		}
	}
	
}
