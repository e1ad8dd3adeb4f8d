/*
 * Shows a paged, pull-to-refresh list of doctors from the MAIN_FIND endpoint, filtered by an
 * optional hospital id and disease passed in the intent, with the intent's name as the screen
 * title. Every request sends the current 1-based page index. Results are appended to mDoctors,
 * which the adapter displays, and sumPage is refreshed from each response. Pulling down resets to
 * page 1 and clears the list before reloading, while pulling up moves to the next page until
 * sumPage is reached.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.DoctorListAdapter;
import com.vellalia.patient.entity.SearchMetadata;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.FindDoctorVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类继承自Base2Activity
 * 
 * 搜索医生、搜索疾病共用页面
 */
public class SearchDocsActivity extends Base2Activity {
    
    // Log Tag
    private static final String TAG = "SearchDocsActivity";
    
    /**工具*/
    private DoctorListAdapter mAdapter;
    private DoctorListListener mListener;
    
    /**传过来的数据*/
    private String hosId;
    private String disease;
    private String name;
    private String mAction;
    
    /**容器*/
    private List<SearchMetadata> mDoctors;
    
    /**页码*/
    private int index = 1;
    /**
     * Total page count from the latest successful response; it is 0 until the first one arrives,
     * so a pull-up before then reports no more data.
     */
    private int sumPage;
    
    /**视图*/
    private EditText doctors_editText_search;
    private PullToRefreshListView hosDoc_listView_list;
    /**
     * Message 1 ends the refresh animation on a later pass of the message loop rather than inside
     * the pull-up callback; it is the only message handled.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hosDoc_listView_list.onRefreshComplete();
                    break;

                default:
                    break;
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_doctors_hos);
        
        // initUtil and initData must run before initView, which needs mListener and the mDoctors
        // list for the adapter; the first search then loads page 1.
        initUtil();
        initData();
        initView();
        
        searchDoctorOrDisease();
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
    
    /****************************************** 初始化数据 *******************************************/
    
    /**
     * 初始化工具
     */
    private void initUtil() {
        // 监听事件
        mListener = new DoctorListListener();
        
        // 获取intent过来的数据
        name = getIntent().getStringExtra("name");
        hosId = getIntent().getStringExtra("hosId");
        disease = getIntent().getStringExtra("disease");
    }
    
    /**
     * 初始化数组
     */
    private void initData() {
        // 医院医生列表
        mDoctors = new ArrayList<>();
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
        // A missing name leaves the title empty instead of passing null.
        title_textView_content.setText(name == null ? "" : name);
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        
        // 菜单
        Button title_button_menu = (Button) this.findViewById(R.id.title_button_menu);
        title_button_menu.setVisibility(View.GONE);
        
        // 头部视图
        View title = this.findViewById(R.id.hosDoc_include_title);
        title.getBackground().setAlpha(255);
        
        // 医院医生列表
        hosDoc_listView_list = (PullToRefreshListView) this.findViewById(R.id.hosDoc_listView_list);
        // BOTH turns on both gestures: pull-down reloads and pull-up loads the next page.
        hosDoc_listView_list.setMode(PullToRefreshBase.Mode.BOTH);
        hosDoc_listView_list.setOnRefreshListener(mListener);
        mAdapter = new DoctorListAdapter(SearchDocsActivity.this, mDoctors);
        hosDoc_listView_list.setAdapter(mAdapter);
    }
    
    /****************************************** 外部接口 *******************************************/
    
    /**
     * 搜索医生或疾病
     */
    private void searchDoctorOrDisease(){
        Map<String, String> params = new HashMap<>();
        // hospital and disease are each sent only when present, so either filter, both or neither
        // may apply.
        if (null != hosId) {
            params.put("hospital", hosId);
        }
        if (null != disease) {
            params.put("disease", disease);
        }
        
        params.put("reverse", "true");
        // index is read when the request is built, so callers must change it before calling this
        // method.
        params.put("index", String.valueOf(index));
        appReqToPost(ApiUrl.MAIN_FIND, params, new ReqListener() {
            
            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    case REQ_OK:
                        // The refresh is ended on both success and error, so the list header or
                        // footer never stays spinning after a reply.
                        hosDoc_listView_list.onRefreshComplete();
                        setDoctorList(res);
                        break;
                    case REQ_ERR:
                        hosDoc_listView_list.onRefreshComplete();
                        // Undoes the increment from a pull-up so the failed page is retried next
                        // time: on page 2, a pull-up sets index to 3, and a failure puts it back
                        // to 2. Page 1 is never decremented.
                        if (index > 1) {
                            index--;
                        }
                        ToastUtil.showShortToast(SearchDocsActivity.this, "请稍后重试");
                        Log.i(TAG, "-->" + err.getMessage());
                        break;

                    default:
                        break;
                }
            }
        });
    }
    
    /****************************************** 事件函数 *******************************************/
    
    /**
     * 医生列表
     */
    class DoctorListListener implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
        public int viewId;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_imageButton_back:
                    SearchDocsActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
        
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Clears the list before the request so the reloaded page 1 is not appended to old
            // rows; the list stays empty if the request fails.
            index = 1;
            mDoctors.clear();
            searchDoctorOrDisease();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With index 3 and sumPage 3, this shows the no-more-data toast and only ends the
            // refresh; with sumPage 5, it requests page 4.
            if (index >= sumPage) {
                ToastUtil.showShortToast(SearchDocsActivity.this, "没有更多数据");
                mHandler.sendEmptyMessage(1);
            }else {
                index++;
                searchDoctorOrDisease();
            }
            
        }
    }
    
    /**
     * 设置医生列表
     */
    private void setDoctorList(String res) {
        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
        switch (commonEnum) {
            case SUCCESS:
                // 更新数据
                FindDoctorVo findDoctorVo = JSONObject.parseObject(res, FindDoctorVo.class);
                // Appends rather than replaces, so successive pages accumulate; only the pull-down
                // handler clears the list.
                mDoctors.addAll(findDoctorVo.getPage().getResult());
                mAdapter.notifyDataSetChanged();
                // Read from every successful response, so a changed total on the server updates
                // the limit that pull-up checks.
                sumPage = findDoctorVo.getPage().getTotalPage();
                break;
            case FAILED:
                ToastUtil.showShortToast(this, "请稍后重试");
                break;
            case SRVICEERR:
                ToastUtil.showShortToast(this, "请稍后重试");
                break;

            // Other status codes leave the list and sumPage unchanged.
            default:
                break;
        }
    }
    
}
