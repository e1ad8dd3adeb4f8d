/*
 * Feedback form that takes a contact field and a suggestion text and posts them to the feedback
 * endpoint. The title bar's submit button runs validate and, only if that passes, submit, which
 * rereads both fields, sends them with the user id when one is known, and turns the server reply
 * into a toast; on success the screen closes. The back button only finishes. initUtil must create
 * the listener before initView attaches it to the buttons.
 */
package com.vellalia.patient.activity.attach;

import com.vellalia.patient.util.ApiUrl;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SuggestActivity extends Base2Activity {

    private static final String TAG = SuggestActivity.class.getSimpleName();

    /**
     * 联系人方式
     **/
    private EditText suggest_editText_relation;
    /**
     * 建议
     **/
    private EditText suggest_editText_content;

    /**
     * One listener serves both the back button and the submit button and chooses the action by
     * view id.
     */
    private SuggestActivityListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);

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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initUtil() {
        mListener = new SuggestActivityListener();
    }

    /* 初始化布局控件 */
    private void initView() {
        //标题布局
        ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
        title_imageButton_back.setOnClickListener(mListener);

        TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
        title_textView_content.setText("反馈建议");
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

        Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
        title_button_menu.setText("提交");
        title_button_menu.setVisibility(View.VISIBLE);
        title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        title_button_menu.setOnClickListener(mListener);

        // An alpha of 255 makes the background of the included title bar fully opaque on this
        // screen.
        findViewById(R.id.suggest_include_title).getBackground().setAlpha(255);

        LinearLayout suggest_linear_root = (LinearLayout) findViewById(R.id.suggest_linear_root);
        LinearLayout.LayoutParams lp_suggest_linear_root = (LinearLayout.LayoutParams) suggest_linear_root.getLayoutParams();
        lp_suggest_linear_root.topMargin = sizeToWin(20);
        suggest_linear_root.setPadding(sizeToWin(20), sizeToWin(26), sizeToWin(20), sizeToWin(50));

        suggest_editText_relation = (EditText) findViewById(R.id.suggest_editText_relation);
        LinearLayout.LayoutParams lp_suggest_editText_relation = (LinearLayout.LayoutParams) suggest_editText_relation.getLayoutParams();
        lp_suggest_editText_relation.height = sizeToWin(65);
        suggest_editText_relation.setPadding(sizeToWin(16), 0, sizeToWin(16), 0);
        suggest_editText_relation.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
        // 手机号可以编辑
        if (mUserPhone != null) {
            suggest_editText_relation.setText(mUserPhone);
            suggest_editText_relation.setSelection(mUserPhone.length());
        }
        suggest_editText_content = (EditText) findViewById(R.id.suggest_editText_content);
        LinearLayout.LayoutParams lp_suggest_editText_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeToWin(344));
        lp_suggest_editText_content.topMargin = sizeToWin(35);
        suggest_editText_content.setLayoutParams(lp_suggest_editText_content);
        suggest_editText_content.setPadding(sizeToWin(16), sizeToWin(20), sizeToWin(16), 0);
        suggest_editText_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
    }

    /**
     * Checks the trimmed fields in order and shows a toast only for the first empty one, so with
     * both blank the user sees only the contact prompt; it returns true only when both have text.
     */
    private boolean validate() {
        String relation, content;
        relation = suggest_editText_relation.getText().toString().trim();
        content = suggest_editText_content.getText().toString().trim();

        if (StringUtils.isEmpty(relation)) {
            ToastUtil.showShortToast(this, "请输入联系方式");
        } else if (StringUtils.isEmpty(content)) {
            ToastUtil.showShortToast(this, "请输入建议或意见");
        } else
            return true;
        return false;
    }

    /****************************************************************************************************
     ***                                           网络请求                                         ****
     **
     * 提交意见
     ***************************************************************************************************/
    private void submit() {
        // The fields are read again rather than passed in from validate, so the values sent are
        // the trimmed ones current at the click.
        String relation, content;
        relation = suggest_editText_relation.getText().toString().trim();
        content = suggest_editText_content.getText().toString().trim();

        Map<String, String> params = new HashMap<String, String>();
        // userId is sent only when it is known; phone and content are always sent.
        if (mUserId != null)
            params.put("userId", mUserId);
        params.put("phone", relation);
        params.put("content", content);
        appReqToPost(ApiUrl.USER_FEEDBACK, params, new ReqListener() {

            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    case REQ_OK://正常响应
                        // The body is parsed into AbstractMessage and its code is mapped through
                        // CommonEnum.getCommonEnum; SUCCESS shows a toast and closes the screen,
                        // FAILED and SRVICEERR ask the user to retry, and any other code gets no
                        // feedback.
                        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                ToastUtil.showShortToast(SuggestActivity.this, "提交成功");
                                finish();
                                break;
                            case FAILED:
                            case SRVICEERR:
                                ToastUtil.showShortToast(SuggestActivity.this, "请稍后重试");
                                break;
                            default:
                                break;
                        }
                        break;
                    // Transport errors show the same retry toast and log the Volley error message;
                    // as the last case it needs no break.
                    case REQ_ERR://异常获取
                        ToastUtil.showShortToast(SuggestActivity.this, "请稍后重试");
                        Log.i(TAG, "-->" + err.getMessage());
                }
            }
        });

    }


    /****************************************************************************************************
     ***                                          点击监听                                         ****
     ***************************************************************************************************/
    class SuggestActivityListener implements View.OnClickListener {

        public int viewId;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_imageButton_back://后退
                    finish();
                    break;
                case R.id.title_button_menu://提交
                    // submit runs only after validate passes, so an empty field never sends a
                    // request.
                    if (validate())
                        submit();
                    break;
                default:
                    break;
            }
        }

    }
}
