/*
 * Shows a hospital list fetched from the server, ordered by the first letter of each hospital's
 * pinyin. A side bar of letters jumps the list, and a popup of cities refetches the list filtered
 * by city. onCreate builds the helpers and views, then requests all hospitals; the response
 * handler refills the shared hospitals list, sorts it, refreshes the adapter and rebuilds the side
 * bar, whose touch handler reads the positions list that sortList fills. One inner listener serves
 * the back and filter buttons, the item clicks of both lists and the popup's dismissal, and the
 * filter button's tag records whether the popup is open.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.CityListAdapter;
import com.vellalia.patient.adapter.HosListAdapter;
import com.vellalia.patient.entity.City;
import com.vellalia.patient.entity.Hospital;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.SortAlgorithm;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.HospitalVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按医院查找医生
 */

public class HosSearchActivity extends Base2Activity {
    private static final String TAG = "HosSearchActivity";

    /**
     * One instance acts as click, item-click and dismiss listener; it must exist before initView
     * wires it to the views, which is why initUtil runs first.
     */
    private HosSearchActivityListener activityListener;

    /**
     * The same list object is handed to HosListAdapter, so it is cleared and refilled in place
     * rather than replaced; the adapter shows changes after notifyDataSetChanged.
     */
    private List<Hospital> hospitals;
    /**
     * Filled only from the first successful response, so later city-filtered responses leave the
     * city choices unchanged.
     */
    private List<City> citys;
    private HosListAdapter hosAdapter;
    /**
     * Built anew each time the filter opens, so it exists only after showCityPop has run.
     */
    private PopupWindow cityWindow;
    private Button title_button_menu;
    //索引部分显示
    private LinearLayout hos_linear_index;
    private TextView hos_textView_prompt;
    /**
     * Order matches the side bar rows from top to bottom; '#' comes first because hospitals whose
     * pinyin starts with a non-letter get sort key 0, ahead of 'A' at 65.
     */
    private char[] indexStr = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Parallel to hospitals after sorting: entry i is the char code of row i's index letter, so
     * indexOf(letter) gives the first row under that letter.
     */
    private List<Integer> positions;//放置索引值
    //医院部分显示
    private ListView hos_listView_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hos);
        MobclickAgent.onEvent(getApplicationContext(), "hospitallist_show");
        initUtil();
        initView();
        // A null location adds no parameter, so the first request asks for all hospitals.
        getHospitals(null);
    }

    private void initUtil() {

        activityListener = new HosSearchActivityListener();
        hospitals = new ArrayList<Hospital>();
        citys = new ArrayList<City>();
        positions = new ArrayList<Integer>();
    }

    private void initView() {
        ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
        title_imageButton_back.setOnClickListener(activityListener);
        TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
        title_textView_content.setText("按医院查找");
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

        title_button_menu = (Button) findViewById(R.id.title_button_menu);
        RelativeLayout.LayoutParams lp_title_button_menu = (RelativeLayout.LayoutParams) title_button_menu.getLayoutParams();
        lp_title_button_menu.rightMargin = sizeToWin(20);
        title_button_menu.setVisibility(View.VISIBLE);
        title_button_menu.setText("筛选");
        title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        // The tag holds the popup's open state as a Boolean; onClick casts it, so it must be set
        // here before the first click.
        title_button_menu.setTag(false);
        Drawable drawable_down = getResources().getDrawable(R.drawable.ic_down_white);
        drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());
        title_button_menu.setCompoundDrawables(null, null, drawable_down, null);
        title_button_menu.setCompoundDrawablePadding(sizeToWin(10));
        title_button_menu.setOnClickListener(activityListener);

        findViewById(R.id.hos_include_title).getBackground().setAlpha(255);

        hos_linear_index = (LinearLayout) findViewById(R.id.hos_linear_index);
        // The bar stays transparent until touched; the touch handler raises the alpha to 20 on
        // press and back to 0 on release.
        hos_linear_index.getBackground().setAlpha(0);

        hos_textView_prompt = (TextView) findViewById(R.id.hos_textView_prompt);
        FrameLayout.LayoutParams lp_hos_textView_prompt = (FrameLayout.LayoutParams) hos_textView_prompt.getLayoutParams();
        lp_hos_textView_prompt.width = sizeToWin(100);
        lp_hos_textView_prompt.height = sizeToWin(100);
        // Hidden until a letter that has hospitals is touched.
        hos_textView_prompt.setVisibility(View.GONE);
        hos_textView_prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(64));

        hos_listView_list = (ListView) findViewById(R.id.hos_listView_list);
        hosAdapter = new HosListAdapter(this, hospitals);
        hos_listView_list.setAdapter(hosAdapter);
        hos_listView_list.setOnItemClickListener(activityListener);
    }

    /**
     * 获取医院信息
     */
    private void getHospitals(String location) {
        Map<String, String> params = new HashMap<String, String>();
        if (location != null) {
            params.put("location", location);
        }
        appReqToPost(ApiUrl.MAIN_HOSPITAL, params, new ReqListener() {
            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    // REQ_OK only means an answer arrived; setHospitalList still checks the result
                    // code inside the body.
                    case REQ_OK:
                        setHospitalList(res);
                        break;
                    case REQ_ERR:
                        ToastUtil.showShortToast(HosSearchActivity.this, "请稍后重试");
                        Log.i(TAG, "-->" + err.getMessage());
                        break;
                }
            }
        });

    }

    /**
     * 设置医院列表
     *
     * @param res 医院的json
     */
    private void setHospitalList(String res) {
        // The body is parsed twice: first as AbstractMessage to read the code, then as HospitalVo
        // for the data.
        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
        // Result codes other than the three listed do nothing, so the list keeps its previous
        // content.
        switch (commonEnum) {
            case SUCCESS:
                HospitalVo hospitalVo = JSONObject.parseObject(res, HospitalVo.class);
                // Clearing and then adding keeps the same list object that the adapter holds.
                hospitals.clear();
                hospitals.addAll(hospitalVo.getHopital());
                sortList();

                if (citys.size() == 0) {
                    citys.addAll(hospitalVo.getCity());
                }

                break;
            case FAILED:
            case SRVICEERR:
                ToastUtil.showShortToast(this, "请稍后重试");
                break;
        }
    }

    /**
     * 显示过滤的城市列表
     */
    private void showCityPop() {
        // A new window and city list are made on every open.
        cityWindow = new PopupWindow(this);
        ListView lv_city = new ListView(this);
        ViewGroup.LayoutParams lp_lv_city = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv_city.setLayoutParams(lp_lv_city);
        lv_city.setPadding(sizeToWin(10), 0, sizeToWin(10), 0);
        lv_city.setDivider(new ColorDrawable(getResources().getColor(R.color.line_grey)));
        lv_city.setDividerHeight(1);
        // A ListView created in code has no id, so onItemClick sends its clicks to the default
        // branch.
        lv_city.setOnItemClickListener(activityListener);
        CityListAdapter cityListAdapter = new CityListAdapter(this, citys);
        lv_city.setAdapter(cityListAdapter);
        cityWindow.setWidth(sizeToWin(184));
        cityWindow.setHeight(sizeToWin(265));
        cityWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_pop));
        // Focusable plus outside-touchable lets a tap outside close the window, which fires
        // onDismiss to reset the button arrow and tag.
        cityWindow.setFocusable(true);
        cityWindow.setOutsideTouchable(true);
        cityWindow.setContentView(lv_city);
        cityWindow.showAsDropDown(title_button_menu, -sizeToWin(50), 0);
        cityWindow.setOnDismissListener(activityListener);

    }

    /**
     * 排序医院列表
     */
    private void sortList() {
        // condition[i] is the sort key of hospitals.get(i): an uppercase letter's char code, or 0.
        long[] condition = new long[hospitals.size()];
        for (int i = 0; i < hospitals.size(); i++) {
            int hosPos = 0;
            // Expects each hospital to have a non-empty first pinyin entry.
            char firstChar = hospitals.get(i).getHospital_pinyin()[0].charAt(0);//医院名字的拼音首字母
            if (Character.isUpperCase(firstChar)) {
                hosPos = firstChar;
            } else if (Character.isLowerCase(firstChar)) {
                hosPos = Character.toUpperCase(firstChar);
            }
            hospitals.get(i).setPosition(hosPos == 0 ? '#' : (char) hosPos);
            condition[i] = hosPos;
        }
        // Reorders hospitals by the keys in condition, using the "asc" option.
        SortAlgorithm.selectSort(hospitals, condition, "asc");

        hosAdapter.notifyDataSetChanged();

        // Rebuilt after sorting, so that entry i matches row i of the sorted list.
        positions.clear();
        for (Hospital hospital : hospitals) {
            positions.add((int) hospital.getPosition());
        }

        //获取索引位置
        getIndexView();
    }

    /**
     * 获取索引布局
     */
    private void getIndexView() {
        // The data may come before the bar is measured: the letters share its height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
        // Cleared first so that a refetch after a city filter does not stack a second set of
        // letters.
        hos_linear_index.removeAllViews();
        for (int i = 0; i < indexStr.length; i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(lp);
            tv.setText(indexStr[i] + "");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24));
            tv.setPadding(20, 0, 20, 0);

            // Index 1 is 'A', which starts out highlighted.
            if (i == 1) {
                tv.setTextColor(getResources().getColor(R.color.bg_blue));
            } else {
                tv.setTextColor(getResources().getColor(R.color.tv_grey_8a8b8c));
            }

            hos_linear_index.addView(tv);

            // The listener is on the whole bar rather than on each letter; it turns the touch
            // height into a letter row.
            hos_linear_index.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float y = event.getY();
                    // Example: bar height 540 and y 100 give 100*27/540 = 5, which is 'E'. The
                    // cast truncates, so a point slightly above the top still gives 0, and a point
                    // below the bottom gives 27 or more, which the range check below skips.
                    int index = (int) (y * indexStr.length / v.getHeight());

                    // If the index is outside the bar, no child matches and every letter turns
                    // grey.
                    for (int j = 0; j < hos_linear_index.getChildCount(); j++) {
                        TextView tv = (TextView) hos_linear_index.getChildAt(j);
                        if (j == index) {
                            tv.setTextColor(getResources().getColor(R.color.bg_blue));
                        } else {
                            tv.setTextColor(getResources().getColor(R.color.tv_grey_8a8b8c));
                        }
                    }

                    if (index > -1 && index < indexStr.length) {
                        int key = indexStr[index];
                        // A letter with no hospitals neither moves the list nor shows the prompt.
                        if (positions.contains(key)) {
                            int pos = positions.indexOf(key);
                            // setSelectionFromTop counts header rows, so the row found in
                            // positions is offset by the header count.
                            if (hos_listView_list.getHeaderViewsCount() > 0) {
                                hos_listView_list.setSelectionFromTop(hos_listView_list.getHeaderViewsCount() + pos, 0);
                            } else {
                                hos_listView_list.setSelectionFromTop(pos, 0);
                            }

                            hos_textView_prompt.setVisibility(View.VISIBLE);
                            hos_textView_prompt.setText(indexStr[index] + "");
                        }
                    }

                    // Move events only update the highlight and the selection above; only press
                    // and release change the bar's background and the prompt.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            hos_linear_index.getBackground().setAlpha(20);
                            break;
                        case MotionEvent.ACTION_UP:
                            hos_linear_index.getBackground().setAlpha(0);
                            hos_textView_prompt.setVisibility(View.GONE);
                            break;
                    }
                    // Returning true consumes the press, so the bar keeps receiving the move and
                    // release events that follow it.
                    return true;
                }
            });
        }
    }

    class HosSearchActivityListener implements
            View.OnClickListener,
            AdapterView.OnItemClickListener,
            PopupWindow.OnDismissListener {
        public int viewId;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_imageButton_back:
                    finish();
                    break;
                case R.id.title_button_menu:
                    MobclickAgent.onEvent(getApplicationContext(), "hospitallist_clickscreen");
                    // A true tag means the popup is open, so this click closes it; otherwise it
                    // opens the popup.
                    boolean isShow = (Boolean) title_button_menu.getTag();
                    if (isShow) {
                        // Dismissing also runs onDismiss, which resets the same tag and arrow that
                        // the lines below set.
                        cityWindow.dismiss();
                        title_button_menu.setTag(false);
                        Drawable drawable_down = getResources().getDrawable(R.drawable.ic_down_white);
                        drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());
                        title_button_menu.setCompoundDrawables(null, null, drawable_down, null);
                    } else {
                        title_button_menu.setTag(true);
                        Drawable drawable_up = getResources().getDrawable(R.drawable.ic_up_white);
                        drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
                        title_button_menu.setCompoundDrawables(null, null, drawable_up, null);
                        showCityPop();
                    }
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The two lists are told apart by id; the city list made in showCityPop has none and
            // falls to default.
            switch (parent.getId()){
                case R.id.hos_listView_list:
                    Intent intent = new Intent(HosSearchActivity.this,
                            SearchDocsActivity.class);
                    // The row position indexes the sorted hospitals list, which is the same order
                    // the adapter shows.
                    intent.putExtra("name", hospitals.get(position).getHospital_name());
                    intent.putExtra("hosId", hospitals.get(position).getHospital_id());
                    startActivity(intent);
                    break;
                default:
                    // The city code becomes the location parameter; the response replaces the
                    // hospitals but not the cities.
                    String cityCode = citys.get(position).getCode();
                    cityWindow.dismiss();

                    getHospitals(cityCode);
                    break;
            }
        }

        @Override
        public void onDismiss() {
            // Runs for every dismissal, whether from an outside tap, a city pick or the button, so
            // the arrow and tag always return to the closed state.
            title_button_menu.setTag(false);
            Drawable drawable_down = getResources().getDrawable(R.drawable.ic_down_white);
            drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());
            title_button_menu.setCompoundDrawables(null, null, drawable_down, null);
        }
    }
}
