/*
 * Lets the user pick which patient record an appointment is for, then submits that choice to the
 * firstStep endpoint and opens the payment screen. The caller passes the patient list as a JSON
 * string, plus the goods id and time window, as intent extras. The list is parsed into the
 * adapter's list, and the patient whose real name matches OrderHelper.ORDER_USER_NAME is
 * preselected. Item taps only record mPosition, and the title-bar next button submits the patient
 * at that position. On success the returned order id and patient name are written to OrderHelper's
 * static fields, so a later visit resends the same orderId and preselects the same person.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.AddPatientActivity;
import com.vellalia.patient.adapter.PatientSelectAdapter;
import com.vellalia.patient.entity.Patient;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.helper.OrderHelper;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.BaseListView;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.FirstStepVo;
import com.vellalia.patient.vo.MakeStartVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择就诊人界面
 */
public class PatientSelectActivity extends Base2Activity {
    
    private static final String TAG = "PatientSelectActivity";
    
    private static final int REQUEST_CODE_ADDPATIENT = 101;
    
    /**
     * Single listener instance for the back, next and add-patient clicks and for list item taps;
     * it is created in initUtil, so initView must run after that.
     */
    private PatientSelectActivityListener mListener;
    /**
     * Backing list handed to the adapter in initView; initJSONData refills this same instance in
     * place rather than assigning a new list.
     */
    private List<Patient> patients;
    private PatientSelectAdapter selectAdapter;
    private BaseListView pSelect_listView_patients;
    
    /**从上个页面传过来的数据*/
    private String patientRes;
    private String goodsId;
    private String startTime;
    private String endTime;
    
    /**
     * Index into patients of the patient to submit; it stays at its default of 0 when no name
     * matches and nothing is tapped, so the first patient is then submitted.
     */
    private int mPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_select);
        // Order matters: initUtil creates the listener and list, initView binds them to the views
        // and adapter, and initJSONData needs the adapter to mark the default selection.
        initUtil();
        initView();
        initJSONData();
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
    
    /**************************初始化**************************/
    
    /**
     * 初始化工具
     */
    private void initUtil() {
        mListener = new PatientSelectActivityListener();
        
        // JSON text of a MakeStartVo whose list holds the patients; it is parsed in initJSONData.
        patientRes = getIntent().getStringExtra("patientRes");
        
        goodsId = getIntent().getStringExtra("goodsId");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        
        patients = new ArrayList<>();
        mApplication.addActivity(this);
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        // 返回
        ImageButton title_imageButton_back = (ImageButton) this.findViewById(R.id.title_imageButton_back);
        title_imageButton_back.setOnClickListener(mListener);
        
        // 标题
        TextView title_textView_content = (TextView) this.findViewById(R.id.title_textView_content);
        title_textView_content.setText("档案信息");
        // The value from sizeToWin is applied as raw pixels, hence COMPLEX_UNIT_PX; the same
        // pattern sizes every text, margin and padding below.
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        
        // 菜单
        Button title_button_menu = (Button) this.findViewById(R.id.title_button_menu);
        title_button_menu.setVisibility(View.VISIBLE);
        title_button_menu.setText("下一步(2/3)");
        title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        title_button_menu.setOnClickListener(mListener);
        
        View title = this.findViewById(R.id.pSelect_include_title);
        // Alpha 255 makes the title bar background fully opaque.
        title.getBackground().setAlpha(255);
        
        TextView pSelect_textView_prompt = (TextView) this.findViewById(R.id.pSelect_textView_prompt);
        pSelect_textView_prompt.setPadding(sizeToWin(18), sizeToWin(35), 0, sizeToWin(18));
        pSelect_textView_prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        
        // 就诊人列表
        pSelect_listView_patients = (BaseListView) this.findViewById(R.id.pSelect_listView_patients);
        LinearLayout.LayoutParams lp_pSelect_listView_patients = (LinearLayout.LayoutParams) pSelect_listView_patients.getLayoutParams();
        lp_pSelect_listView_patients.leftMargin = sizeToWin(18);
        lp_pSelect_listView_patients.rightMargin = sizeToWin(18);
        selectAdapter = new PatientSelectAdapter(this, patients);
        pSelect_listView_patients.setAdapter(selectAdapter);
        
        // Item taps go to the listener's onItemClick, which only stores the position; nothing is
        // submitted until the next button is pressed.
        selectAdapter.setOnItemClickListener(mListener);
        
        // 添加就诊人
        LinearLayout pSelect_linear_addPatient = (LinearLayout) this.findViewById(R.id.pSelect_linear_addPatient);
        LinearLayout.LayoutParams lp_pSelect_linear_addPatient = (LinearLayout.LayoutParams) pSelect_linear_addPatient.getLayoutParams();
        lp_pSelect_linear_addPatient.height = sizeToWin(80);
        lp_pSelect_linear_addPatient.leftMargin = sizeToWin(18);
        lp_pSelect_linear_addPatient.topMargin = sizeToWin(18);
        lp_pSelect_linear_addPatient.rightMargin = sizeToWin(18);
        lp_pSelect_linear_addPatient.bottomMargin = sizeToWin(18);
        pSelect_linear_addPatient.setOnClickListener(mListener);
        
        // 添加就诊人文本
        TextView pSelect_textView_addPatient = (TextView) this.findViewById(R.id.pSelect_textView_addPatient);
        pSelect_textView_addPatient.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        pSelect_textView_addPatient.setCompoundDrawablePadding(sizeToWin(15));
    }
    
    /**
     * 解析Json数据
     */
    private void initJSONData() {
        MakeStartVo makeStartVo = JSONObject.parseObject(patientRes, MakeStartVo.class);
        patients.clear();
        patients.addAll(makeStartVo.getList());
        
        // 设置默认选中的病人
        if (OrderHelper.ORDER_USER_NAME != null) {
            // The loop does not stop at the first match, so with duplicate names the last one
            // wins: for names [A, B, A] and ORDER_USER_NAME "A", mPosition ends at 2 and row 2 is
            // selected.
            for (int i = 0; i < patients.size(); ++i) {
                Patient patient = patients.get(i);
                if (patient != null) {
                    String realName = patient.getRealName();
                    if (realName != null) {
                        if (OrderHelper.ORDER_USER_NAME.equals(realName)) {
                            mPosition = i;
                            selectAdapter.setSelection(i);
                        }
                    }
                }
            }
            
        }
        // Redraws the list once, after both the data and the selection have changed.
        selectAdapter.notifyDataSetChanged();
    }
    
    /**************************提交开始预约参数，firstStep接口**************************/
    
    /**
     * 提交开始预定参数，firstStep
     */
    private void submitMakeParam(final  View view, int position) {
        // Disables the pressed button so a second tap cannot send a duplicate request while this
        // one is in flight; the callback re-enables it first thing, whatever the outcome.
        view.setEnabled(false);
        
        // position must index an existing entry in patients; it always comes from mPosition.
        Patient patient = patients.get(position);
        String patientId = patient.getId();
        final String name = patient.getRealName();
        final String sex = patient.getGender();
        final String phone = patient.getPhone();
        String birthday = patient.getBirthday();
        // Height and weight go through String.valueOf because every request parameter is a string.
        String height = String.valueOf(patient.getHeight());
        String weight = String.valueOf(patient.getWeight());
        String allergy = patient.getAllergies();
        
        Map<String,String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("goodsId", goodsId);
        params.put("patientId", patientId);
        // Sent only once an order id is stored in OrderHelper.ORDER_ID_ONLY, as after a previous
        // successful firstStep; otherwise the key is left out entirely.
        if (OrderHelper.ORDER_ID_ONLY != null) {
            params.put("orderId", OrderHelper.ORDER_ID_ONLY);
        }
        
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        
        params.put("name", name);
        params.put("sex", sex);
        params.put("phone", phone);
        params.put("birth", birthday);
        params.put("height", height);
        params.put("allergies", allergy);
        params.put("weight", weight);
        
        params.put("appenv", AppUtil.getAppenv(this));
        
        appReqToPost(ApiUrl.MAKE_FIRSTSTEP, params, new ReqListener() {

            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                view.setEnabled(true);
                switch (startCode) {
                    case REQ_OK:
                        // The body is parsed twice: first as AbstractMessage to read the status
                        // code, then, on SUCCESS only, as FirstStepVo to get the order id.
                        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
                        
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                FirstStepVo firstStepVo = JSONObject.parseObject(res, FirstStepVo.class);
                                
                                String orderId = firstStepVo.getOrderId();
                                // A success without a non-empty order id is handled like a failure
                                // and only shows the retry toast.
                                if (orderId != null && !"".equals(orderId)) {
                                    // 保持档案一次订单id
                                    OrderHelper.ORDER_ID_ONLY = orderId;
                                    OrderHelper.ORDER_USER_NAME = name;
                                    // Sex "1" adds the 先生 suffix, and any other value, including
                                    // null, adds 女士; for a patient named A with sex "1" the title
                                    // is "A先生".
                                    String userTitle = name + ("1".equals(sex) ? "先生" : "女士");
                                    
                                    Intent intent = new Intent(PatientSelectActivity.this, PayActivity.class)
                                         .putExtra("orderId", OrderHelper.ORDER_ID_ONLY)
                                         .putExtra("userName", userTitle)
                                         ;
                                    PatientSelectActivity.this.startActivity(intent);
                                } else {
                                    ToastUtil.showShortToast(PatientSelectActivity.this, "请稍后重试");
                                }
                                break;
                            case FAILED:
                                ToastUtil.showShortToast(PatientSelectActivity.this, "请稍后重试");
                                break;
                            case SRVICEERR:
                                ToastUtil.showShortToast(PatientSelectActivity.this, "请稍后重试");
                                break;
                            // The chosen time slot no longer exists, so the screen closes back to
                            // the previous page, where another slot can be picked.
                            case PAY_SCHEDULE_NOTEXISTS:
                                // 预约时间段不存在
                                ToastUtil.showShortToast(PatientSelectActivity.this, "预约时间段不存在,请重新选择");
                                
                                // 返回上一页面
                                PatientSelectActivity.this.finish();
                                break;
                            // Any other status code is ignored silently, leaving the re-enabled
                            // button ready for another try.
                            default:
                                break;
                        }
                        
                        break;
                    case REQ_ERR:
                        ToastUtil.showShortToast(PatientSelectActivity.this, "请稍后重试");
                        Log.i(TAG, "-->" + err.getMessage());
                        break;
    
                    default:
                        break;
                }
            }
        });
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**************************内部类**************************/
    
    /**
     * 当前页面所有监听事件
     */
    class PatientSelectActivityListener implements  View.OnClickListener, PatientSelectAdapter.OnItemClickListener {
        
        public int viewId;
        
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_imageButton_back:
                    PatientSelectActivity.this.finish();
                    break;
                
                // Opens the add-patient screen with the action "makeProcess" and forwards the same
                // goods id and time window this screen received; it uses plain startActivity, so
                // no result comes back here.
                case R.id.pSelect_linear_addPatient:
                    Intent intentAddP = new Intent(PatientSelectActivity.this, AddPatientActivity.class);
                    intentAddP.setAction("makeProcess");
                    intentAddP.putExtra("goodsId", goodsId);
                    intentAddP.putExtra("startTime", startTime);
                    intentAddP.putExtra("endTime", endTime);
                    PatientSelectActivity.this.startActivity(intentAddP);
                    break;
                
                case R.id.title_button_menu:
                    // Submits the patient at mPosition; v is the next button, which
                    // submitMakeParam disables until the response arrives.
                    submitMakeParam(v, mPosition);
                    
                    break;
                    
                default:
                    break;
            }
        }
        
        @Override
        public void onItemClick(int position) {
            // Only records the tapped row for the next button; no request is sent here.
            mPosition = position;
        }
    }
}
