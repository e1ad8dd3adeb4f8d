/*
 * Lists the current user's doctors in a pull-to-refresh list, fetched by posting the user id to
 * ApiUrl.USER_MY_DOCTOR. onCreate builds the shared list, adapter and listeners, then runs refresh
 * once; pull-down and the retry button on the failure layout run refresh again. refresh parses the
 * reply into MyDoctorVo and maps its code through CommonEnum. It then either replaces doctorList
 * and notifies the adapter, or chooses which inflated layout the list shows when it is empty.
 * Pull-up loads nothing and only ends the refresh state.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.MyDoctorListAdapter;
import com.vellalia.patient.entity.MyDoctorInfoExtend;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.MyDoctorVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDoctorActivity extends Base2Activity {

    public static final String TAG = "MyDoctorActivity";

    private MyDoctorOnClickListener activityListener;

    // 存储医生数据
    List<MyDoctorInfoExtend> doctorList;
    MyDoctorListAdapter listAdapter;
    Button title_menu;
    MyDoctorActivity mActivity;
    PullToRefreshListView listView;
    private View doctors_include_failed;// 失败布局

    private View layout_data_null; // 空数据布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydoctor);
        initUtil();
        initView();
        refresh(listView);
    }

    /**
     * The parameter is the view whose refresh state is ended once the reply is handled; it is
     * listView itself or the view passed to the refresh listener.
     */
    private void refresh(final PullToRefreshBase listView) {
        // 请求参数
        final Map<String, String> param = new HashMap<String, String>();
        param.put("userId", mUserId);

        // The listener's start code reports the network outcome (REQ_OK or REQ_ERR); the server's
        // own result code is checked separately inside REQ_OK.
        appReqToPost(ApiUrl.USER_MY_DOCTOR, param, new ReqListener() {

            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    // 网络请求成功了
                    case REQ_OK:
                        final MyDoctorVo myDoctorVo = JSONObject.parseObject(res, MyDoctorVo.class);
                        // The body's code is mapped to SUCCESS, FAILED or SRVICEERR; any other
                        // value changes nothing, though the refresh state still ends below.
                        final CommonEnum commonEnum = CommonEnum.getCommonEnum(myDoctorVo.getCode());
                        switch (commonEnum) {
                            // 请求返回数据成功的
                            case SUCCESS:
                                // A missing list and an empty list both select the no-data layout;
                                // when the list is missing, the old rows are kept.
                                if (myDoctorVo.getList() != null) {
                                    // 先清除列表数据
                                    doctorList.clear();
                                    // 再放进去新拿的数据
                                    doctorList.addAll(myDoctorVo.getList());
                                    listAdapter.notifyDataSetChanged();
                                    if (doctorList.size() == 0) {
                                        // The empty view only appears when the adapter has no
                                        // rows, so choosing a layout never hides rows already
                                        // shown.
                                        setListEmptyView(2);
                                    }
                                } else {
                                    setListEmptyView(2);
                                }
                                break;
                            case FAILED:
                                ToastUtil.showShortToast(getApplicationContext(), "请稍后重试");
                                // Both server error codes show a toast and the failure layout,
                                // which carries the retry button.
                                setListEmptyView(1);
                                break;
                            case SRVICEERR:
                                ToastUtil.showShortToast(getApplicationContext(), "请稍后重试");
                                setListEmptyView(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    // 网络请求失败了
                    case REQ_ERR:
                        // 使失败的布局可见
                        setListEmptyView(1);
                        Log.i(TAG, "-->" + err.getMessage());
                        break;
                    default:
                        break;
                }
                // 结束刷新状态
                listView.onRefreshComplete();
            }
        });

    }

    private void initUtil() {
        mActivity = this;
        doctorList = new ArrayList<MyDoctorInfoExtend>();
        activityListener = new MyDoctorOnClickListener();
    }

    private void initView() {
        // 标题
        View title = findViewById(R.id.mydoctor_include_title);
        title.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
        title_imageButton_back.setOnClickListener(activityListener);
        final TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
        title_textView_content.setText(getString(R.string.my_doctor));
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        title_menu = (Button) findViewById(R.id.title_button_menu);
        title_menu.setVisibility(View.GONE);
        // 初始化listView
        listView = (PullToRefreshListView) findViewById(R.id.mydoctor_listView);
        // BOTH enables pull-down and pull-up, but only pull-down sends a request.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new MyDoctorOnRefreshListener());
        // 实例化并注入
        listAdapter = new MyDoctorListAdapter(mActivity, doctorList);
        listView.setAdapter(listAdapter);
        // 失败布局
        doctors_include_failed = LayoutInflater.from(MyDoctorActivity.this).inflate(R.layout.layout_data_failed, null);
        doctors_include_failed.findViewById(R.id.failed_button_update).setOnClickListener(activityListener);
        // 无数据布局
        layout_data_null = LayoutInflater.from(MyDoctorActivity.this).inflate(R.layout.layout_data_null, null);

        // When offline at startup, the failure layout is set before the first request, which
        // onCreate still sends.
        if (!AppUtil.isNetworkConnected(MyDoctorActivity.this)) {
            setListEmptyView(1);
        }
    }

    /**
     * 设置空布局显示 1=显示失败时的布局，2=显示无数据布局
     */
    private void setListEmptyView(final int type) {
        // Type values other than 1 and 2 leave the current empty view unchanged.
        switch (type) {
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

    class MyDoctorOnClickListener implements View.OnClickListener {

        public int viewId;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_imageButton_back:
                    finish();
                    break;
                // 失败页面更新按钮点击事件
                case R.id.failed_button_update:
                    // The request is started and the indicator is shown by hand, since a tap does
                    // not go through the pull gesture.
                    refresh(listView);
                    listView.setRefreshing();
                    break;
                default:
                    break;
            }
        }
    }

    class MyDoctorOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
            refresh(refreshView);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
            if (listView != null) {
                // Posting defers onRefreshComplete until after the current refresh callback
                // returns, ending the pull-up without any request.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        }

    }
}
