/*
 * Shows a fixed list of two country dialling codes and returns the tapped one to the activity that
 * started this one. Each list row's position indexes the locs list directly. A tap puts "country"
 * and "code" extras into the result with RESULT_OK and closes the screen. The back button and the
 * title text both close it without a result.
 */
package com.vellalia.patient.activity.user;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.adapter.LocListAdapter;
import com.vellalia.patient.entity.Loc;
import com.vellalia.patient.root.Base2Activity;

import java.util.ArrayList;
import java.util.List;

public class SelectLocActivity extends Base2Activity {

	private LocActivityListener activityListener;
	private List<Loc> locs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_loc);

		initUtil();
		initView();
	}

	private void initUtil() {
		activityListener = new LocActivityListener();
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("返回");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		// The title is left-aligned and padded to work as a "返回" (back) link rather than a centred
		// heading.
		title_textView_content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		title_textView_content.setPadding(
				(int) this.getResources().getDimension(R.dimen.base_30dp), 0,
				0, 0);
		title_textView_content.setOnClickListener(activityListener);
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);

		findViewById(R.id.loc_include_title).getBackground().setAlpha(255);

		ListView loc_listView_list = (ListView) findViewById(R.id.loc_listView_list);
		// The order of entries here decides what each row position returns, because onItemClick
		// reads locs by the tapped position.
		locs = new ArrayList<Loc>();
		Loc loc = new Loc();
		loc.setCode("+86");
		loc.setCountry("中国大陆");
		locs.add(loc);

		loc = new Loc();
		loc.setCode("+61");
		loc.setCountry("澳大利亚");
		locs.add(loc);

		LocListAdapter adapter = new LocListAdapter(this, this.locs);
		loc_listView_list.setAdapter(adapter);
		loc_listView_list.setOnItemClickListener(activityListener);
	}

	class LocActivityListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_textView_content:
			case R.id.title_imageButton_back:
				SelectLocActivity.this.finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The extras are added to the intent that launched this screen, and that intent is
			// returned as the result data. For example, tapping the second row returns country
			// 澳大利亚 with code +61.
			setResult(RESULT_OK, getIntent().putExtra("country",
					locs.get(position).getCountry()).putExtra("code", locs.get(position).getCode()));
			finish();
		}
	}

}
