/*
 * Common base for screens. onCreate hides the title, locks portrait, takes shared objects from
 * BaseApplication, builds the progress dialog, starts push and registers the IWXAPI, records
 * display metrics, and loads the stored user id and phone. onResume reloads that id and phone, so
 * a value saved by another screen shows on return. Sizes are scaled from a 720-pixel-wide layout
 * by sizeToWin, which the prompt dialogs use for every dimension. The POST and GET helpers wrap
 * VolleyHttpClient and report to a ReqListener with REQ_OK or REQ_ERR.
 */
package com.vellalia.patient.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.util.ApiUrl;
import com.vellalia.patient.util.BrightnessTools;
import com.vellalia.patient.util.Constants;
import com.vellalia.patient.util.SharePreferenceUtil;
import com.vellalia.patient.view.BaseProgressDialog;
import com.vellalia.patient.volly.VolleyHttpClient;

import java.util.Map;

/**
 * Implementing ApiUrl and Constants lets subclasses use those interfaces' constants without
 * qualification.
 */
public abstract class BaseActivity extends Activity implements ApiUrl, Constants {
    /** diaplay mDensity **/
    public float displayDensity;
    /** diaplay width **/
    public float displayWidth;
    /** diaplay height **/
    public float displayHeight;
    /**
     * First argument of ReqListener.resData: REQ_OK comes with the response body and a null error,
     * and REQ_ERR with a null body and the VolleyError.
     */
    protected static final int REQ_OK = 100;
    protected static final int REQ_ERR = 101;
    /**
     * While false, Base2Activity's fast-click check swallows every down event, however long the
     * gap.
     */
    public boolean isClickRes = true;
    /**
     * ************************* 微信登陆
     * *******************************************************************
     */
    protected IWXAPI api;
    protected BrightnessTools brightnessTools;
    /**
     * Set in onCreate from getApplication(), and null before that runs.
     */
    protected BaseApplication mApplication;

    /**
     * Read from the "user" preferences in onCreate and again on every onResume.
     */
    public String mUserId;
    public String mUserPhone;
    protected SharePreferenceUtil mSharePreferenceUtil;

    /**
     * Created in onCreate and re-created on configuration change only if null; showProBar and
     * dismissProBar call it without a null check.
     */
    private BaseProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so a subclass has to call
        // super.onCreate before its own setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // displayWidth is read only once, below, so sizeToWin always scales against the portrait
        // width taken here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mApplication = (BaseApplication) this.getApplication();
        // The application must be a BaseApplication, or this cast throws ClassCastException.
        brightnessTools = mApplication.getScreenBriTools();

        pDialog = new BaseProgressDialog(this);
        PushAgent.getInstance(BaseActivity.this).onAppStart();

        /**** 微信登陆 ********/
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The same id is passed both when the IWXAPI is created and when it is registered.
        api.registerApp("YOUR_WECHAT_APP_ID");

        DisplayMetrics m = new DisplayMetrics();
        // The metrics come from the default display, and they are not updated later.
        this.getWindowManager().getDefaultDisplay().getMetrics(m);
        displayWidth = m.widthPixels;
        displayHeight = m.heightPixels;
        displayDensity = m.density;

        // "user" names the preferences store; the same userId and userPhone keys are read again in
        // onResume.
        mSharePreferenceUtil = new SharePreferenceUtil(getApplicationContext(), "user");
        mUserId = mSharePreferenceUtil.getString("userId");
        mUserPhone = mSharePreferenceUtil.getString("userPhone");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations do the same thing: they create pDialog only when it is missing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {    //横向

            if (pDialog == null) {
                pDialog = new BaseProgressDialog(this);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {    //纵向
            if (pDialog == null) {
                pDialog = new BaseProgressDialog(this);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each subclass reports its own class name as the page name; the end and pause calls mirror
        // the start and resume calls in onResume, in reverse order.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Reloaded on each resume so the fields follow whatever was last stored under these keys.
        mUserId = mSharePreferenceUtil.getString("userId");
        mUserPhone = mSharePreferenceUtil.getString("userPhone");
    }

    /**
     * 纵向试图转化为手机屏幕大小 (以720宽度为标准进行适配)
     *
     * @param modePX 产生视图大小
     * @return 视图大小这配后的大小
     */
    public int sizeToWin(float modePX) {
        // Example: on a 1080-pixel-wide screen, sizeToWin(550) = 1080 / 720 × 550 = 825; the int
        // cast truncates, so sizeToWin(33) gives 49.5, which becomes 49.
        return (int) (displayWidth / 720f * modePX);
    }

    /**
     * 纵向试图转化为手机屏幕大小 (以640宽度为标准进行适配)
     *
     * @param modePX 产生试图大小
     * @return 试图大小这配后的大小
     */
    public int sizeToWin640(float modePX) {
        // Same scaling against a 640 base: on 1080 pixels wide, sizeToWin640(100) = 168.75,
        // truncated to 168.
        return (int) (displayWidth / 640f * modePX);
    }

    /**
     * 设置视图背景
     *
     * @param view     顶层试图
     * @param drawable 图形描述文件
     */
    public void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 设置视图背景
     *
     * @param view       顶层视图
     * @param drawableId 视图背景图片资源ID
     */
    public void setViewBackground(View view, int drawableId) {
        // Resources.getDrawable throws Resources.NotFoundException for an unknown id.
        Drawable drawable = this.getResources().getDrawable(drawableId);
        setViewBackground(view, drawable);
    }

    /**
     * 消隐等待框
     */
    public void dismissProBar() {
        // The isShowing guard makes repeated calls harmless, but pDialog must already exist.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * 显示等待框
     */
    public void showProBar() {
        // The guard keeps a visible dialog from being shown a second time.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * 简单提示
     *
     * @param content 提示内容
     */
    public void showPrompt(String content) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Outside taps don't close it; cancelable is left at its default, so the back key still
        // can.
        dialog.setCanceledOnTouchOutside(false);
        // show() comes before window.setContentView because AlertDialog installs its own content
        // when first shown, and this layout has to replace it.
        dialog.show();
        Window window = dialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.dialog_model_prompt);
        window.setGravity(Gravity.CENTER);
        // 宽,高
        LinearLayout prompt_linear_root = (LinearLayout) window.findViewById(R.id.prompt_linear_root);
        LinearLayout.LayoutParams lp_prompt_linear_root = (LinearLayout.LayoutParams) prompt_linear_root.getLayoutParams();
        // The layout params are a 550×400 design size, scaled by sizeToWin; on a 720-wide screen
        // they are used unchanged.
        lp_prompt_linear_root.width = sizeToWin(550);
        lp_prompt_linear_root.height = sizeToWin(400);

        // top_title
        TextView prompt_textView_title = (TextView) window.findViewById(R.id.prompt_textView_title);
        prompt_textView_title.setPadding(sizeToWin(45), sizeToWin(40), 0, 0);
        prompt_textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(40));

        // content
        TextView prompt_textView_content = (TextView) window.findViewById(R.id.prompt_textView_content);
        // Only the content is set here; the title keeps whatever text the layout gives it.
        prompt_textView_content.setText(content);
        prompt_textView_content.setPadding(sizeToWin(50), 0, sizeToWin(50), 0);
        prompt_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

        TextView prompt_textView_ok = (TextView) window.findViewById(R.id.prompt_textView_ok);
        prompt_textView_ok.setPadding(0, 0, sizeToWin(35), sizeToWin(40));
        prompt_textView_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
        prompt_textView_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * 选择提示
     *
     * @param title                     提示标题
     * @param content                   提示内容
     * @param certianBtn                提示确定按钮
     * @param disBtn                    提示取消按钮
     * @param onDialogCertianClickListener 提示确定按钮的事件
     * @param onDialogDisClickListener  提示取消按钮的事件
     */
    public void showSelectPrompt(String title, String content, final String certianBtn, String disBtn, final OnDialogCertianClickListener onDialogCertianClickListener,
                                 final OnDialogDisClickListener onDialogDisClickListener) {
        // Null title and button texts fall back to string resources, and null content shows as
        // empty text.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.dialog_model_prompt_select);
        window.setGravity(Gravity.CENTER);
        // 宽,高
        LinearLayout promptS_linear_root = (LinearLayout) window.findViewById(R.id.promptS_linear_root);
        LinearLayout.LayoutParams lp_promptS_linear_root = (LinearLayout.LayoutParams) promptS_linear_root.getLayoutParams();
        lp_promptS_linear_root.width = sizeToWin(550);
        lp_promptS_linear_root.height = sizeToWin(400);

        // top_title
        TextView promptS_textView_title = (TextView) window.findViewById(R.id.promptS_textView_title);
        promptS_textView_title.setPadding(sizeToWin(45), sizeToWin(40), 0, 0);
        promptS_textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(40));
        promptS_textView_title.setText(title == null ? getString(R.string.dialog_title_prompt) : title);
        // content
        TextView promptS_textView_content = (TextView) window.findViewById(R.id.promptS_textView_content);
        promptS_textView_content.setText(content);
        promptS_textView_content.setPadding(sizeToWin(50), 0, sizeToWin(50), 0);
        promptS_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        // Content is set again here so that a null value becomes an empty string.
        promptS_textView_content.setText(content == null ? "" : content);
        // dispmiss button
        TextView promptS_textView_dis = (TextView) window.findViewById(R.id.promptS_textView_dis);
        promptS_textView_dis.setPadding(0, 0, sizeToWin(35), sizeToWin(40));
        promptS_textView_dis.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
        promptS_textView_dis.setText(disBtn == null ? getString(R.string.dialog_button_dismiss) : disBtn);
        promptS_textView_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is dismissed before the optional listener runs; the listener receives
                // that same dialog and the clicked view.
                dialog.dismiss();
                if (onDialogDisClickListener != null) {
                    onDialogDisClickListener.OnDialogDisClick(dialog, v);
                }
            }
        });
        // certain button
        TextView promptS_textView_ok = (TextView) window.findViewById(R.id.promptS_textView_ok);
        promptS_textView_ok.setPadding(0, 0, sizeToWin(35), sizeToWin(40));
        promptS_textView_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
        promptS_textView_ok.setText(certianBtn == null ? getString(R.string.dialog_button_submit) : certianBtn);
        promptS_textView_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same order as the dismiss button: close first, then call the listener only if it
                // is non-null.
                dialog.dismiss();
                if (onDialogCertianClickListener != null) {
                    onDialogCertianClickListener.OnDialogCertianClick(dialog, v);
                }
            }
        });
    }

    /**
     * 以post方式请求服务
     *
     * @param reqUri      服务请求地址
     * @param params      参数列表
     * @param reqListener 服务反馈信息处理
     */
    public void appReqToPost(String reqUri, Map<String, String> params, final ReqListener reqListener) {
        // Both outcomes go through reqListener.resData, so reqListener must be non-null; a success
        // passes (REQ_OK, body, null) and a failure passes (REQ_ERR, null, error).
        VolleyHttpClient.getInstance(getApplicationContext()).post(reqUri, params, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                reqListener.resData(REQ_OK, res, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reqListener.resData(REQ_ERR, null, error);
            }
        });
    }

    /**
     * 以get方式请求服务
     *
     * @param reqUri      服务请求地址
     * @param params      参数列表
     * @param reqListener 服务反馈信息处理
     */
    public void appReqToGet(String reqUri, Map<String, String> params, final ReqListener reqListener) {
        // A GET goes through the client's getJson but keeps the same callback contract as
        // appReqToPost.
        VolleyHttpClient.getInstance(getApplicationContext()).getJson(reqUri, params, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                reqListener.resData(REQ_OK, res, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reqListener.resData(REQ_ERR, null, error);
            }
        });
    }

    /**
     * Called after the dialog has been dismissed, with that dialog and the clicked dismiss view.
     */
    public interface OnDialogDisClickListener {
        public void OnDialogDisClick(AlertDialog dialog, View view);
    }

    /**
     * Called after the dialog has been dismissed, with that dialog and the clicked confirm view.
     */
    public interface OnDialogCertianClickListener {
        public void OnDialogCertianClick(AlertDialog dialog, View view);
    }

}
