/*
 * Base activity that screens extend for common setup, screen-width scaling, prompt dialogs and
 * request wrappers. onCreate removes the title bar and locks portrait before any subclass sets
 * content. It then takes the brightness tool from BaseApplication, creates the progress dialog,
 * notifies PushAgent, records the screen width and reads the stored user id and phone. onResume
 * reads those two values again, so changes made on other screens show on return. sizeToWin scales
 * design pixels to the real width and sizes every part of both dialogs. appReqToPost and
 * appReqToGet turn the two Volley callbacks into one ReqListener call tagged REQ_OK or REQ_ERR.
 */
package com.vellalia.patient.root;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * Implementing ApiUrl and Constants lets subclasses use their constants without qualifying them.
 */
public class BaseFragmentActivity extends FragmentActivity implements ApiUrl,
		Constants {
	/**
	 * Passed as the first argument of ReqListener.resData. REQ_OK comes with the response body and
	 * a null error; REQ_ERR comes with a null body and the VolleyError.
	 */
	public static final int REQ_ERR = 101;
	public static final int REQ_OK = 100;

	protected BaseApplication mApplication;
	protected BrightnessTools brightnessTools;// 获取当前屏幕亮度工具
	protected SharePreferenceUtil mSharePreferenceUtil;
	
	public String mUserId;
	public String mUserPhone;
	/**
	 * Created in onCreate. dismissProBar and showProBar call it without a null check, so they need
	 * onCreate to have run.
	 */
	private BaseProgressDialog pDialog;
	
	public boolean isClickRes = true;
	/**
	 * Screen width in pixels, set in onCreate. It is 0 before then, so sizeToWin returns 0 if
	 * called earlier.
	 */
	public float displayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set. Because subclasses call
		// super.onCreate before setContentView, this order holds.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制竖屏

		mApplication = (BaseApplication) getApplication();
		brightnessTools = mApplication.getScreenBriTools();// 获取当前屏幕亮度工具

		pDialog = new BaseProgressDialog(this);

		PushAgent.getInstance(this).onAppStart();// 友盟推送

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		displayWidth = metric.widthPixels;

		mSharePreferenceUtil = new SharePreferenceUtil(mApplication, "user");
		mUserId = mSharePreferenceUtil.getString("userId");
		mUserPhone = mSharePreferenceUtil.getString("userPhone");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In either orientation a new progress dialog is created only when none exists; an
		// existing one is kept.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			if (pDialog == null)
				pDialog = new BaseProgressDialog(this);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			if (pDialog == null)
				pDialog = new BaseProgressDialog(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same simple class name as onPageStart in onResume, so each start and end pair
		// up for this screen.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面

		// Re-read on every resume so that values saved by another screen are picked up here.
		mUserId = mSharePreferenceUtil.getString("userId");
		mUserPhone = mSharePreferenceUtil.getString("userPhone");

	}

	/** 自适应比例 */
	public int sizeToWin(float modePX) {
		// Scales a size given for a 720-px-wide design to this screen. On a 1080-px-wide screen,
		// 1080 / 720 * 40 = 60. The float result is truncated, so 1.5 * 33 = 49.5 becomes 49.
		return (int) (displayWidth / 720 * modePX);// 计算当前手机自适应的比例
	}

	/** 自适应比例 */
	public int sizeToWin640(float modePX) {
		// Same scaling for a 640-px-wide design: on a 1080-px-wide screen, 1080 / 640 * 32 = 54.
		return (int) (displayWidth / 640 * modePX);// 计算当前手机自适应的比例
	}

	/** 隐式全局设置后台 */
	@SuppressWarnings("deprecation")
	public void setViewBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Resolves the resource id, then delegates to the Drawable overload.
	 */
	public void setViewBackground(View view, int id) {
		Drawable drawable = getResources().getDrawable(id);
		setViewBackground(view, drawable);
	}

	public void dismissProBar() {
		// Checks isShowing first, so extra calls to dismissProBar or showProBar do nothing.
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	public void showProBar() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * 提示框
	 * */
	public void showPrompt(String promptContent){
		// Shows a single-button prompt whose title text comes from the layout; only the content is
		// set here.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// The dialog is shown before its window content is replaced. AlertDialog installs its own
		// layout on first show, which would overwrite a layout set earlier.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		
		window.setContentView(R.layout.dialog_model_prompt);
		window.setGravity(Gravity.CENTER);
		LinearLayout prompt_linear_root = (LinearLayout) window.findViewById(R.id.prompt_linear_root);
		LinearLayout.LayoutParams lp_prompt_linear_root = (LinearLayout.LayoutParams) prompt_linear_root.getLayoutParams();
		// The box is 550 x 400 design pixels, which is 825 x 600 px on a 1080-px-wide screen.
		lp_prompt_linear_root.width = sizeToWin(550);
		lp_prompt_linear_root.height = sizeToWin(400);
		
		TextView prompt_textView_title = (TextView)window.findViewById(R.id.prompt_textView_title);
		prompt_textView_title.setPadding( sizeToWin(45), sizeToWin(40), 0, 0);
		prompt_textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(40));
		
		TextView prompt_textView_content = (TextView)window.findViewById(R.id.prompt_textView_content);
		prompt_textView_content.setText(promptContent);
		prompt_textView_content.setPadding( sizeToWin(50), 0, sizeToWin(50), 0);
		prompt_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		TextView prompt_textView_ok = (TextView)window.findViewById(R.id.prompt_textView_ok);
		prompt_textView_ok.setPadding( 0, 0, sizeToWin(35), sizeToWin(40));
		prompt_textView_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
		
		prompt_textView_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * A null title or button text falls back to a string resource. Each button first dismisses the
	 * dialog and then calls its listener, if that listener is non-null, with the dismissed dialog
	 * and the clicked view.
	 */
	public void showSelectPrompt(String dialogtitle,String promptContent,String dialogcerbtn,String dialogdisbtn,
			final OnDialogCertianClickListener onDialogCertianClickListener,final OnDialogDisClickListener onDialogDisClickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		
		window.setContentView(R.layout.dialog_model_prompt_select);
		window.setGravity(Gravity.CENTER);
		LinearLayout promptS_linear_root = (LinearLayout) window.findViewById(R.id.promptS_linear_root);
		LinearLayout.LayoutParams lp_promptS_linear_root = (LinearLayout.LayoutParams) promptS_linear_root.getLayoutParams();
		lp_promptS_linear_root.width = sizeToWin(550);
		lp_promptS_linear_root.height = sizeToWin(400);
		
		TextView promptS_textView_title = (TextView)window.findViewById(R.id.promptS_textView_title);
		promptS_textView_title.setPadding( sizeToWin(45), sizeToWin(40), 0, 0);
		promptS_textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(40));
		promptS_textView_title.setText(dialogtitle==null?getString(R.string.dialog_title_prompt):dialogtitle);
		
		TextView promptS_textView_content = (TextView)window.findViewById(R.id.promptS_textView_content);
		promptS_textView_content.setText(promptContent);
		promptS_textView_content.setPadding( sizeToWin(50), 0, sizeToWin(50), 0);
		promptS_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// Null content is shown as an empty string.
		promptS_textView_content.setText(promptContent==null?"":promptContent);
		
		TextView promptS_textView_dis = (TextView)window.findViewById(R.id.promptS_textView_dis);
		promptS_textView_dis.setPadding( 0, 0, sizeToWin(35), sizeToWin(40));
		promptS_textView_dis.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
		promptS_textView_dis.setText(dialogdisbtn==null?getString(R.string.dialog_button_dismiss):dialogdisbtn);
		promptS_textView_dis.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					if(onDialogDisClickListener!=null)onDialogDisClickListener.OnDialogDisClick(dialog,  v);
				}
			});
		
		TextView promptS_textView_ok = (TextView)window.findViewById(R.id.promptS_textView_ok);
		promptS_textView_ok.setPadding( 0, 0, sizeToWin(35), sizeToWin(40));
		promptS_textView_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(34));
		promptS_textView_ok.setText(dialogcerbtn==null?getString(R.string.dialog_button_submit):dialogcerbtn);
		promptS_textView_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					if(onDialogCertianClickListener!=null)onDialogCertianClickListener.OnDialogCertianClick(dialog, v);
				}
			});
	
	}
	
	public interface OnDialogCertianClickListener{
		void OnDialogCertianClick(AlertDialog dialog,View v);
	}
	
	public interface OnDialogDisClickListener{
		void OnDialogDisClick(AlertDialog dialog,View v);
	}
	
	/**
	 * 请求参考：应用内部请求的结合数据
	 * @param reqUri
	 * @param params
	 * @param reqListener
	 */
	public void appReqToPost(String reqUri,Map<String, String> params,final ReqListener reqListener){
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
	 * 请求参考：应用内部请求的结合数据
	 * @param reqUri
	 * @param params
	 * @param reqListener
	 */
	public void appReqToGet(String reqUri,Map<String, String> params,final ReqListener reqListener){
		// Same contract as appReqToPost, but sends the request through getJson with the
		// parameters.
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

}
