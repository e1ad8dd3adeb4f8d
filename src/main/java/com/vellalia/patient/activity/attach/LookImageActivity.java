/*
 * Full-screen image viewer that hands the shared static list BitmapListUtil.tempSelectBitmap, the
 * launching intent's action and a starting index to the PictureViewFragment declared in its
 * layout.
 */
package com.vellalia.patient.activity.attach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.vellalia.patient.R;
import com.vellalia.patient.fragment.PictureViewFragment;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.util.BitmapListUtil;

/**
 * 查看图片
 *
 */
public class LookImageActivity extends BaseFragmentActivity{
	public static final String TAG = "LookImageActivity";

	/**
	 * Public static fields set from the default display each time initView runs, and 0 until then.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	private int selection;
	private String action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉notification通知栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.activity_img_viewpager);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData(){
		// Defaults to 0, the first image, when no "selection" extra is present.
		selection = getIntent().getIntExtra("selection", 0);
		action = getIntent().getAction();
		
		initView(action);
	}
	
	private void initView(String action){
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// The fragment comes from the inflated layout, so this lookup works only after
		// setContentView.
		Fragment picViewFragment = getSupportFragmentManager().findFragmentById(R.id.pic_fragment);
		((PictureViewFragment)picViewFragment).setGalleryData(BitmapListUtil.tempSelectBitmap,action);
		((PictureViewFragment)picViewFragment).setGalleryItem(selection);
	}

}
