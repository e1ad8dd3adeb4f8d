/*
 * Application subclass that starts three background GET requests when the process starts, caches
 * their successful responses in SQLite, and holds app-wide objects that activities read through
 * getters. onCreate calls initUtil, which queues the requests first. It then loads the digit
 * typeface, publishes the static instance, builds the QavsdkControl and the brightness tool, and
 * installs the crash handler. Config responses are merged row by row into the config table by attr
 * and version. The other two responses replace whole entries under a fixed key. The "shouye"
 * response also triggers image downloads, whose PNG bytes are stored Base64-encoded under each
 * department id.
 */
package com.vellalia.patient.root;

import com.vellalia.patient.util.ApiUrl;
import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMBaseApplication;
import com.vellalia.patient.api.tencent.control.QavsdkControl;
import com.vellalia.patient.db.BaseConfigDao;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.entity.BaseConfig;
import com.vellalia.patient.entity.Department;
import com.vellalia.patient.entity.IndexData;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.util.BrightnessTools;
import com.vellalia.patient.util.CrashHandler;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.BaseConfigVo;
import com.vellalia.patient.volly.VolleyHttpClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用
 */
public class BaseApplication extends TIMBaseApplication {
	private static final String TAG = BaseApplication.class.getSimpleName();

	/**
	 * This class only adds entries, through addActivity. getActivities hands out this same list,
	 * so any removal or iteration happens on the shared list in callers.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Assigned in initUtil, so it is null until onCreate has run; getApplication returns it.
	 */
	public static BaseApplication application;

	private Typeface typeface;
	private AssetManager assetManager;
	private String userId;
	
	private QavsdkControl mQavsdkControl = null;

	private BrightnessTools brightnessTools;// 获取当前屏幕亮度工具

	@Override
	public void onCreate() {
		super.onCreate();
		
		initUtil();
	}

	/**
	 * 常用静态对象初始化
	 * 
	 */
	private void initUtil() {
		// The requests are queued before anything else is set up. Their callbacks use only this
		// instance and new DAOs, not the fields assigned below.
		initAPP();
		
		assetManager = getAssets();
		typeface = Typeface.createFromAsset(assetManager,
				"fonts/ds-digit.TTF");

		application = this;
		
		mQavsdkControl = new QavsdkControl(this);
		
		brightnessTools = BrightnessTools.getInstance();// 获取当前屏幕亮度工具

		// Installed last, so a failure in the earlier steps of initUtil happens before this
		// handler is in place.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "WL_DEBUG onConfigurationChanged");
	}

	/**
	 *  初始化APP，获取配置文件信息等
	 */
	private void initAPP() {
		
		// Both parameter maps are passed as null. A failure is only logged, so whatever an earlier
		// run cached for that key stays in the database.
		VolleyHttpClient.getInstance(this).getJson(ApiUrl.APP_GETCONFIG, null, null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				saveConfigData(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "-->"+error.getMessage());
			}
		});
		//首页数据
		VolleyHttpClient.getInstance(this).getJson(ApiUrl.MAIN_INDEX, null, null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				saveBaseJSONData("shouye",response);
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "-->"+error.getMessage());
				
			}
		});
		//选条件数据
		VolleyHttpClient.getInstance(this).getJson(ApiUrl.MAIN_LIST, null, null, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				saveBaseJSONData("tiaojian",response);
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "-->"+error.getMessage());
				
			}
		});
	}
	
	/**
	 * Parses the response twice: first as AbstractMessage to read the code, then, only when
	 * CommonEnum maps that code to SUCCESS, as BaseConfigVo to get the list. Each non-null entry
	 * is looked up by attr. No stored row means insert; otherwise the row is updated only when the
	 * first stored row's version differs from the incoming one. Example: stored version "2" and
	 * incoming "3" gives an update, while incoming "2" leaves the row alone.
	 */
	private void saveConfigData(String jsonstr){
		AbstractMessage abstractMessage = JSONObject.parseObject(jsonstr, AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(abstractMessage.getCode());
		switch(commonEnum){
		case SUCCESS:
			//配置表写到sqlite中
			BaseConfigDao baseConfigDao = new BaseConfigDao(this);
			BaseConfigVo baseConfigVo = JSONObject.parseObject(jsonstr, BaseConfigVo.class);
			List<BaseConfig> ls = baseConfigVo.getList();
			for(int i=0;i<ls.size();i++){
				BaseConfig baseConfig = ls.get(i);
				if(baseConfig !=null){
					List<BaseConfig> bf = baseConfigDao.queryConfigData(baseConfig.getAttr());
					if(bf.size() ==0){
						long count = baseConfigDao.addConfigData(baseConfig);
						Log.i(TAG, "-----count:"+count);
					}else{
						String vs =bf.get(0).getVersion();
						if(!vs.equals(ls.get(i).getVersion())){
							long count = baseConfigDao.updateConfigData(baseConfig, baseConfig.getAttr());
							Log.i(TAG, "-----count:"+count);
						}
					}
				}
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Only when the code maps to SUCCESS, stores the whole raw response under attr: insert when
	 * the query finds nothing, update otherwise. Other codes leave the stored entry untouched. For
	 * the "shouye" key the same text is also parsed as IndexData to start caching department
	 * images.
	 */
	private void saveBaseJSONData(String attr, String jsonData){
		AbstractMessage abstractMessage = JSONObject.parseObject(jsonData, AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(abstractMessage.getCode());
		switch(commonEnum){
		case SUCCESS:
			BaseJSONDataDao baseJSONDataDao = new BaseJSONDataDao(this);
			List<String> cs = baseJSONDataDao.queryBaseJSONData(attr);
			if(cs.size()<=0){
				baseJSONDataDao.addBaseJSONData(attr,jsonData);
			}else{
				baseJSONDataDao.updateBaseJSONData(attr,jsonData);
			}
			
			// 获取缓存科室卡片图片
			if(attr.equals("shouye")){
				IndexData indexData = JSONObject.parseObject(jsonData, IndexData.class);
				if(indexData!=null){
					List<Department> deps = indexData.getDepartments();
					saveDepCardImg(deps);
				}
			}
			
			break;
		default:
			break;
		}
	}
	/*缓存科室卡片图片*/
	private void saveDepCardImg(List<Department> deps){
		// A null list returns without work, and departments whose icon URL is null are skipped.
		if(deps == null) return ;
		for(Department department:deps){
			// Final because the listener reads it when loading completes, which can be after the
			// loop has moved on to later departments.
			final  String depId = department.getId();
			String imgUrl = department.getIocUrl();
			if(imgUrl!=null){
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The shared loader is given a default configuration, built from the application
				// context, before each load.
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
						getApplicationContext()).build();
				imageLoader.init(configuration);
				imageLoader.loadImage(imgUrl,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								//1.转化bitmap为string
								if (bitmap != null){
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// Re-encodes the downloaded bitmap as PNG, which is lossless,
									// so the quality value 100 has no effect. Base64.DEFAULT wraps
									// its output with line breaks, so the stored string is
									// multi-line text.
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
									byte[] byteArray = baos.toByteArray(); 
									String imgStr = Base64.encodeToString(byteArray, Base64.DEFAULT); 
									//2.存取sqlite
									BaseJSONDataDao baseJSONDataDao = new BaseJSONDataDao(getApplicationContext());
									// Images go into the same key-value table as the JSON
									// responses, keyed by department id, with the same
									// insert-or-update rule.
									List<String> cs = baseJSONDataDao.queryBaseJSONData(depId);
									if(cs.size()==0){
										baseJSONDataDao.addBaseJSONData(depId,imgStr);
									}else{
										baseJSONDataDao.updateBaseJSONData(depId,imgStr);
									}
									
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						});
			}
		}
	}

	/**
	 * Returns the field itself, so callers see and change the list this class adds to.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	public Typeface getTf() {
		return typeface;
	}

	public void addActivity(Activity acitity) {
		activities.add(acitity);
	}

	// 获取当前屏幕亮度工具
	public BrightnessTools getScreenBriTools() {
		return brightnessTools;
	}

	/** 隐式全局设置后台 */
	public void setViewBackground(View view, int id) {
		Drawable drawable = getResources().getDrawable(id);
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Returns null if called before onCreate has reached initUtil's assignment.
	 */
	public static BaseApplication getApplication() {
		return application;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "WL_DEBUG onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "WL_DEBUG onTerminate");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d(TAG, "WL_DEBUG onTrimMemory");

	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}

}
