/*
 * Shows a titled screen listing media-cooperation entries. onCreate first builds twenty sample
 * MediaAndCooperation items in memory, then wires the title bar and gives the list to a
 * MediaAdapter. One inner listener serves both the back button and the list. The data must exist
 * before initView runs, because the adapter is created from it.
 */
package com.vellalia.patient.activity.attach;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.adapter.MediaAdapter;
import com.vellalia.patient.entity.MediaAndCooperation;
import com.vellalia.patient.root.Base2Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @类功能说明 媒体合作
 */
public class MediaActivity extends Base2Activity {

	private static final String TAG = "MediaActivity";
	
	private MediaActivityListener mListener;
	private TextView title_textView_content;
	private ListView media_listView_list;
	
	private List<MediaAndCooperation> cooperations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);
		initDataAndUtil();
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
	
	/**
	 * Must run before initView, because the listener and list created here are attached to views
	 * there. Each of the 20 items gets its loop index appended to the title, so titles end in 0
	 * through 19, and all items share one intro text.
	 */
	private void initDataAndUtil(){
		mListener = new MediaActivityListener();
		cooperations = new ArrayList<MediaAndCooperation>();
		for (int i = 0; i < 20; i++) {
			MediaAndCooperation cooperation = new MediaAndCooperation();
			cooperation.setTitle("媒体媒体合作"+i);
			cooperation.setIntro("媒体合作媒体合作，合作媒体媒体合作合作媒体媒体合作媒体合作，媒体合作媒体合作，合作媒体媒体合作合作媒体合作媒体媒体合作合作媒体媒体合作媒体合作，合作媒体媒体合作合作媒体");
			cooperations.add(cooperation);
		}
	}
	
	private void initView(){
		//title
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("媒体合作");
		// The pixel unit makes the sizeToWin value apply as raw pixels with no further scaling.
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);
		// Alpha 255 makes the title background fully opaque.
		findViewById(R.id.media_include_title).getBackground().setAlpha(255);
		//listView
		media_listView_list = (ListView) findViewById(R.id.media_listView_list);
		media_listView_list.setOnItemClickListener(mListener);
		MediaAdapter mediaAdapter = new MediaAdapter(this, cooperations);
		media_listView_list.setAdapter(mediaAdapter);
	}
	
	/**
	 * The back button closes the screen. List item clicks reach onItemClick, which does nothing
	 * with them.
	 */
	class MediaActivityListener implements OnClickListener,OnItemClickListener{
		public int viewId;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finish();
				break;
			default:
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
		
	}
	
}
