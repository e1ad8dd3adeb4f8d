/*
 * Builds the app's home screen: a cycling banner, two horizontal department lists kept in step,
 * entry points for searching by disease or hospital, and a list of recently viewed doctors. Banner
 * and department data come from cached JSON stored under "shouye" through BaseJSONDataDao, and
 * three bundled asset images are used when no banners are cached. The recently viewed doctors are
 * fetched from the server on every resume, using the ids cached under "zuji". One
 * IndexFragmentListener instance handles clicks, scrolling, pull-to-refresh and banner taps, and a
 * second instance serves the department card adapter. Scrolling the page fades and recolours the
 * floating search bar through setTitleColorChange.
 */
package com.vellalia.patient.fragment;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.ScanningActivity;
import com.vellalia.patient.activity.attach.SearchActivity;
import com.vellalia.patient.activity.main.DisSearchActivity;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.activity.main.DoctorListActivity;
import com.vellalia.patient.activity.main.HosSearchActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.adapter.DepCardAdapter;
import com.vellalia.patient.adapter.DepNameAdapter;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.entity.Banner;
import com.vellalia.patient.entity.Department;
import com.vellalia.patient.entity.DoctorInfo;
import com.vellalia.patient.entity.IndexData;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.view.BaseRecyclerView;
import com.vellalia.patient.view.CycleViewPager;
import com.vellalia.patient.view.NetFilletImageView;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.FootprintVo;
import com.vellalia.patient.volly.VolleyHepler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IndexFragment extends Fragment {

    /**
     * Shared handler for almost every view and adapter on the page; its viewId is set in
     * initDepartments so that its adapter clicks are routed to the department-name branch.
     */
    private IndexFragmentListener mListener;
    private ImageLoader mImageLoader;
    /**
     * Two horizontal lists over the same departments list: large cards and a strip of names.
     * Scrolling either one scrolls the other through the listener.
     */
    private BaseRecyclerView index_RecyclerView_depCard, index_RecyclerView_depName;
    /**
     * Banner fragment taken from the activity's fragment manager, not this fragment's view.
     * setBannerParam feeds it bannerImages.
     */
    private CycleViewPager index_fragment_banner;
    private LinearLayout index_linear_search, index_linear_search_bg, index_linear_root;
    private ImageView index_imageView_scanning;
    private EditText index_editText_input;
    /**
     * Banner views in wrap-around order: a copy of the last item, every item, then a copy of the
     * first. Three images A, B, C therefore give C, A, B, C, A.
     */
    private List<ImageView> bannerImages;
    /**
     * Asset streams opened by loadNativeBanner; initBannerCount(List) closes each one right after
     * decoding it.
     */
    private List<InputStream> bannerImgs;
    /**
     * Server banners parsed from the cached "shouye" JSON. It stays empty when only the bundled
     * images are shown, which onImageClick checks before opening a link.
     */
    private List<Banner> banners;
    /**
     * Left offsets, in pixels, that would centre a card or a name item on screen; scrollView uses
     * them as its target position.
     */
    private int depCardToScreen, depNameToScreen;
    /**
     * Filled only when cached "shouye" data exists; the item-click branches index into it by
     * adapter position.
     */
    private List<Department> departments;
    private LinearLayoutManager linearLayoutManagerDepCard, linearLayoutManagerDepName;
    private DepNameAdapter depNameAdapter;
    private TextView index_textView_footClear;
    private LinearLayout index_linear_footprint;
    /**
     * Host activity cast once in initUtil; the code relies on its displayWidth, scaling helpers,
     * mUserId and request method, so the host must be a BaseFragmentActivity.
     */
    private BaseFragmentActivity activity;
    /**
     * Root of the inflated layout, kept so setTitleColorChange and the refresh handler can look up
     * views after onCreateView returns.
     */
    private View view;

    /**
     * Runs before onCreateView, so the listener, image loader, activity reference and centring
     * offsets all exist before any view is wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUtil();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the views first, because initBannerData and initDepartments write into the banner
     * fragment and the recycler views that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = initView(inflater);
        //累计启动情况
        MobclickAgent.onEvent(activity, "apphomepage_show");
        initBannerData();
        initDepartments();
        return rootView;
    }

    /**
     * Reloads the recently viewed doctors on every return to this screen, then runs any task left
     * pending before leaving, such as opening the scanner after login.
     */
    @Override
    public void onResume() {
        super.onResume();
        findDocInfoFromId();
        disposeWorkWait();
    }

    /**
     * getActivity() is read in onCreate, so the fragment must already be attached to its host
     * here.
     */
    private void initUtil() {
        mListener = new IndexFragmentListener();
        mImageLoader = VolleyHepler.getInstance().getImageLoader();
        activity = (BaseFragmentActivity) getActivity();
        // The item width, passed to sizeToWin640, is halved and subtracted from half the screen
        // width. For example, on a 1080-pixel-wide screen where sizeToWin640(260) returned 438,
        // the card offset would be 540 - 219 = 321.
        depCardToScreen = (int) (activity.displayWidth / 2.0f - activity.sizeToWin640(260) / 2);
        depNameToScreen = (int) (activity.displayWidth / 2.0f - activity.sizeToWin640(130) / 2);
        // The screen-width factors cancel out, so this is always 260 / 130 = 2 once cast to int,
        // whatever the display width.
        scrollScale = (int) ((activity.displayWidth / 640.0f) * 260 / ((activity.displayWidth / 640.0f) * 130));
    }

    /**
     * Reads the cached home-page JSON. Server banners are used when parsing yields a non-null
     * object with at least one banner. A missing cache entry, a null parse result or an empty
     * banner list all fall back to the bundled images.
     */
    private void initBannerData() {
        bannerImages = new ArrayList<ImageView>();
        bannerImgs = new ArrayList<InputStream>();
        banners = new ArrayList<Banner>();
        BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(getActivity());
        List<String> strs = jsonDataDao.queryBaseJSONData("shouye");
        if (strs == null || strs.size() == 0) {
            loadNativeBanner();
        } else {
            String str = strs.get(0);
            IndexData indexData = JSONObject.parseObject(str, IndexData.class);
            if (indexData != null) {
                // initBannerCount returns at once when nothing was added, so the empty-list check
                // below is the path that loads the bundled images instead.
                banners.addAll(indexData.getBanner());
                initBannerCount();
            } else {
                loadNativeBanner();
            }
            if (indexData != null && banners.size() == 0) {
                loadNativeBanner();
            }
        }
    }

    /**
     * Opens img_banner_0 to img_banner_2 from the assets folder. An image that fails to open is
     * logged and skipped, so fewer than three banners may be shown.
     */
    private void loadNativeBanner() {
        //获取banner图片
        for (int i = 0; i < 3; i++) {
            try {
                InputStream is = getActivity().getResources().getAssets().open("icon/banner/img_banner_" + i + ".png");
                bannerImgs.add(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This call reaches the bitmap overload, which closes the streams, and not the URL
        // overload that works on banners.
        initBannerCount(bannerImgs);
    }

    /**
     * Inflates the home layout without a parent, then sizes every element through sizeToWin640 or
     * sizeToWin so the layout scales with the screen. It also attaches mListener to each
     * interactive view.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_index, null);
        //整个界面滚动
        PullToRefreshScrollView index_scrollView_root = (PullToRefreshScrollView) view.findViewById(R.id.index_scrollView_root);
        //监听整个界面滚动
        index_scrollView_root.setOnScrollViewListener(mListener);
        index_scrollView_root.setOnRefreshListener(mListener);
        index_scrollView_root.setOnPullEventListener(mListener);

        index_linear_root = (LinearLayout) view.findViewById(R.id.index_linear_root);
        //广告栏
        index_fragment_banner = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.index_fragment_banner);
        //悬浮搜索栏
        index_linear_search = (LinearLayout) view.findViewById(R.id.index_linear_search);
        // The floating search bar gets a scaled height and side padding. Its background starts
        // fully transparent and is faded in by setTitleColorChange as the page scrolls.
        RelativeLayout.LayoutParams lp_index_linear_search = (RelativeLayout.LayoutParams) index_linear_search.getLayoutParams();
        lp_index_linear_search.height = activity.sizeToWin640(85);
        index_linear_search.setPadding(activity.sizeToWin640(60), 0, activity.sizeToWin640(60), 0);
        index_linear_search.setOnClickListener(mListener);
        //设置透明度
        index_linear_search.getBackground().setAlpha(0);
        //搜索框
        index_linear_search_bg = (LinearLayout) view.findViewById(R.id.index_linear_search_bg);
        LinearLayout.LayoutParams lp_index_linear_search_bg = (LinearLayout.LayoutParams) index_linear_search_bg.getLayoutParams();
        lp_index_linear_search_bg.height = activity.sizeToWin640(48);
        index_linear_search_bg.setOnClickListener(mListener);
        //搜索文字
        index_editText_input = (EditText) view.findViewById(R.id.index_editText_input);
        index_editText_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(28));
        index_editText_input.setOnClickListener(mListener);
        //扫码按钮
        index_imageView_scanning = (ImageView) view.findViewById(R.id.index_imageView_scanning);
        LinearLayout.LayoutParams lp_index_imageView_scanning = (LinearLayout.LayoutParams) index_imageView_scanning.getLayoutParams();
        lp_index_imageView_scanning.width = activity.sizeToWin640(60f);
        lp_index_imageView_scanning.height = activity.sizeToWin640(48);
        lp_index_imageView_scanning.leftMargin = activity.sizeToWin640(15);
        index_imageView_scanning.setPadding(0, activity.sizeToWin640(10), 0, activity.sizeToWin640(10));
        index_imageView_scanning.setOnClickListener(mListener);
        // The scan button is sized and wired but hidden from the start; its click handling remains
        // in IndexFragmentListener.onClick.
        index_imageView_scanning.setVisibility(View.GONE);
        //分割线
        LinearLayout.LayoutParams lp_index_view_level1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp_index_view_level1.topMargin = activity.sizeToWin640(22);
        view.findViewById(R.id.index_view_level1).setLayoutParams(lp_index_view_level1);
        //科室分类,科室导航
        LinearLayout.LayoutParams lp_index_RecyclerView_depName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin640(92));
        // These are replacement layout params of a fixed scaled height, so the XML height of the
        // name strip is not used.
        index_RecyclerView_depName = (BaseRecyclerView) view.findViewById(R.id.index_RecyclerView_depName);
        index_RecyclerView_depName.setLayoutParams(lp_index_RecyclerView_depName);
        //科室分类，圆形图片列表
        index_RecyclerView_depCard = (BaseRecyclerView) view.findViewById(R.id.index_RecyclerView_depCard);
        LinearLayout.LayoutParams lp_index_RecyclerView_depCard = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin640(494));
        index_RecyclerView_depCard.setLayoutParams(lp_index_RecyclerView_depCard);
        // Horizontal padding comes from a dimension resource, while top padding is scaled, so the
        // two follow different sizing rules.
        index_RecyclerView_depCard.setPadding((int) getActivity().getResources().getDimension(R.dimen.base_3dp), activity.sizeToWin640(32), (int) getActivity().getResources().getDimension(R.dimen.base_3dp), 0);
        //第二条分割线
        LinearLayout.LayoutParams lp_index_view_level2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp_index_view_level2.bottomMargin = activity.sizeToWin640(22);
        view.findViewById(R.id.index_view_level2).setLayoutParams(lp_index_view_level2);
        //按病导航，按院导航
        LinearLayout.LayoutParams lp_index_linear_find_root = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.sizeToWin640(126));
        view.findViewById(R.id.index_linear_find_root).setLayoutParams(lp_index_linear_find_root);
        TextView index_textView_findOfDisease = (TextView) view.findViewById(R.id.index_textView_findOfDisease);
        index_textView_findOfDisease.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(34));
        index_textView_findOfDisease.setOnClickListener(mListener);
        TextView index_textView_hospital = (TextView) view.findViewById(R.id.index_textView_hospital);
        index_textView_hospital.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(34));
        index_textView_hospital.setOnClickListener(mListener);
        LinearLayout index_linear_footRoot = (LinearLayout) view.findViewById(R.id.index_linear_footRoot);
        LinearLayout.LayoutParams lp_index_linear_footRoot = (LinearLayout.LayoutParams) index_linear_footRoot.getLayoutParams();
        lp_index_linear_footRoot.topMargin = activity.sizeToWin640(22);
        //足迹列表
        index_linear_footprint = (LinearLayout) view.findViewById(R.id.index_linear_footprint);
        //足迹标题布局
        TextView index_textView_footTitle = (TextView) view.findViewById(R.id.index_textView_footTitle);
        index_textView_footTitle.setPadding(activity.sizeToWin640(18), activity.sizeToWin640(20), 0, activity.sizeToWin640(20));
        index_textView_footTitle.setCompoundDrawablePadding(activity.sizeToWin640(10));
        index_textView_footTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));
        index_textView_footClear = (TextView) view.findViewById(R.id.index_textView_footClear);
        index_textView_footClear.setPadding(0, activity.sizeToWin640(20), 0, activity.sizeToWin640(20));
        index_textView_footClear.setCompoundDrawablePadding(activity.sizeToWin640(10));
        index_textView_footClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(32));
        index_textView_footClear.setOnClickListener(mListener);

        // Stored last, after every lookup has succeeded, for later use outside onCreateView.
        this.view = view;

        return view;
    }

    /**
     * Decodes each stream once into a bitmap, closing it straight after, and then builds the
     * wrap-around sequence from those bitmaps. The early return on an empty list keeps bitmaps.get
     * from failing when every asset failed to open.
     */
    private void initBannerCount(List<InputStream> imgs) {
        if (imgs.size() == 0) {
            return;
        }
        //本地导入相关的图片，每张只解码一次
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (InputStream is : imgs) {
            bitmaps.add(BitmapFactory.decodeStream(is));
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Prepending the last image and appending the first lets the cycling pager slide from the
        // final item back to the first without a visible jump.
        bannerImages.add(getBannerImageView(bitmaps.get(bitmaps.size() - 1)));
        for (int i = 0; i < bannerImgs.size(); i++) {
            bannerImages.add(getBannerImageView(bitmaps.get(i)));
        }
        bannerImages.add(getBannerImageView(bitmaps.get(0)));

        setBannerParam();
    }

    /**
     * Same wrap-around layout as the bitmap overload, but built from server banner URLs. With
     * banners X and Y the views are Y, X, Y, X.
     */
    private void initBannerCount() {
        if (banners.size() == 0) {
            return;
        }
        //将最后一个ImageView添加进来
        putBannerImgItem(banners.size() - 1);
        for (int i = 0; i < banners.size(); i++) {
            putBannerImgItem(i);
        }
        //将第一个ImageView添加进来
        putBannerImgItem(0);

        setBannerParam();
    }

    /**
     * A null Banner entry produces a null URL, and that view then shows only the placeholder
     * image.
     */
    private void putBannerImgItem(int position) {
        Banner banner = banners.get(position);
        String bannerUrlOne = null;
        if (banner != null) {
            bannerUrlOne = banner.getUrl();
        }
        bannerImages.add(getBannerImageView(bannerUrlOne));
    }

    /**
     * Cycling must be enabled before setData, as the calls below do; the 2000 passed to setTime is
     * the rotation interval.
     */
    private void setBannerParam() {
        //设置循环，在调用setData方法前调用
        index_fragment_banner.setCycle(true);
        //在加载数据前设置是否循环
        index_fragment_banner.setData(bannerImages, mListener);
        //设置轮播
        index_fragment_banner.setWheel(true);
        //设置轮播时间
        index_fragment_banner.setTime(2000);
        //设置圆点指示图标组居中显示
        index_fragment_banner.setIndicatorCenter();
    }

    /**
     * 初始化科室分类
     */
    private void initDepartments() {
        // Reads the same "shouye" cache entry as initBannerData. When no entry exists the lists
        // get no layout manager or adapter and stay empty.
        BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(getActivity());
        List<String> strs = jsonDataDao.queryBaseJSONData("shouye");
        if (strs == null || strs.size() == 0) {
            return;
        }
        String str = strs.get(0);
        IndexData indexData = JSONObject.parseObject(str, IndexData.class);
        departments = indexData.getDepartments();
        for (Department department : departments) {
            if (department != null) {
                String depId = department.getId();
                // Each department's icon is cached separately under its own id as a Base64 string.
                // Departments with no cached icon keep whatever icon state the entity already had.
                List<String> cardImgStrs = jsonDataDao.queryBaseJSONData(depId);
                if (cardImgStrs.size() > 0) {
                    // Only the first cached string is used; decodeByteArray gives a null bitmap if
                    // the bytes are not a valid image.
                    byte[] in = Base64.decode(cardImgStrs.get(0), Base64.DEFAULT);
                    Bitmap depBitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
                    department.setIcoBitmap(depBitmap);
                }
            }
        }
        // Each list needs its own horizontal manager, because onScrolled and scrollView query them
        // separately for visible positions.
        linearLayoutManagerDepCard = new LinearLayoutManager(getActivity());
        linearLayoutManagerDepCard.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManagerDepName = new LinearLayoutManager(getActivity());
        linearLayoutManagerDepName.setOrientation(LinearLayoutManager.HORIZONTAL);
        index_RecyclerView_depCard.setLayoutManager(linearLayoutManagerDepCard);
        index_RecyclerView_depName.setLayoutManager(linearLayoutManagerDepName);
        // A spacing of 0 adds no gap; the decoration only sets zero right and bottom offsets.
        index_RecyclerView_depCard.addItemDecoration(new SpaceItemDecoration(0));
        index_RecyclerView_depName.addItemDecoration(new SpaceItemDecoration(0));
        DepCardAdapter depCardAdapter = new DepCardAdapter(getActivity(), departments);
        depNameAdapter = new DepNameAdapter(getActivity(), departments);
        index_RecyclerView_depCard.setAdapter(depCardAdapter);
        index_RecyclerView_depName.setAdapter(depNameAdapter);
        index_RecyclerView_depCard.setOnScrollListener(mListener);
        index_RecyclerView_depName.setOnScrollListener(mListener);
        index_RecyclerView_depCard.setOnTouchListener(mListener);
        index_RecyclerView_depName.setOnTouchListener(mListener);
        // The shared listener takes the name list's id, so name clicks go to the branch that
        // scrolls the cards. Card clicks use a separate listener carrying the card list's id and
        // open a doctor list.
        mListener.viewId = index_RecyclerView_depName.getId();
        depNameAdapter.setOnItemClickLitener(mListener);
        depCardAdapter.setOnItemClickLitener(new IndexFragmentListener(index_RecyclerView_depCard.getId()));

    }

    /**
     * Rebuilds the list of recently viewed doctors from a server result. Rows are added only for
     * non-null entries, so an all-null list shows the same empty state as an empty one.
     */
    private void userFootprint(List<DoctorInfo> footmarks) {
        index_textView_footClear.setText("清除历史浏览");
        Drawable ic_index_clear = getResources().getDrawable(R.drawable.ic_index_clear);
        ic_index_clear.setBounds(0, 0, ic_index_clear.getMinimumWidth(), ic_index_clear.getMinimumHeight());
        index_textView_footClear.setCompoundDrawables(ic_index_clear, null, null, null); //设置左图标

        int length = footmarks.size();
        // Clearing first stops repeated onResume calls from stacking duplicate rows.
        index_linear_footprint.removeAllViews();
        for (int i = 0; i < length; i++) {
            // Each row is inflated without a parent and sized from sizeToWin values, not the
            // 640-based scaling used elsewhere.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.item_footprint, null);
            //根布局
            LinearLayout foot_linear_root = (LinearLayout) view.findViewById(R.id.foot_linear_root);
            LinearLayout.LayoutParams lp_foot_linear_root = (LinearLayout.LayoutParams) foot_linear_root.getLayoutParams();
            lp_foot_linear_root.height = activity.sizeToWin(144);
            foot_linear_root.setPadding(0, activity.sizeToWin(22), 0, activity.sizeToWin(22));
            //头像
            NetFilletImageView foot_imageView_icon = (NetFilletImageView) view.findViewById(R.id.foot_imageView_icon);
            LinearLayout.LayoutParams lp_foot_imageView_icon = (LinearLayout.LayoutParams) foot_imageView_icon.getLayoutParams();
            lp_foot_imageView_icon.width = activity.sizeToWin(100);
            lp_foot_imageView_icon.height = activity.sizeToWin(100);
            lp_foot_imageView_icon.leftMargin = activity.sizeToWin(20);
            lp_foot_imageView_icon.rightMargin = activity.sizeToWin(20);
            foot_imageView_icon.setDefaultImageResId(R.drawable.ic_bg_doctor_icon);
            foot_imageView_icon.setErrorImageResId(R.drawable.ic_bg_doctor_icon);
            //细节内容
            TextView foot_textView_docName = (TextView) view.findViewById(R.id.foot_textView_docName);
            TextView foot_textView_docJob = (TextView) view.findViewById(R.id.foot_textView_docJob);
            TextView foot_textView_hospital = (TextView) view.findViewById(R.id.foot_textView_hospital);
            foot_textView_hospital.setPadding(0, activity.sizeToWin(10), 0, 0);
            DoctorInfo doctorInfo = footmarks.get(i);
            if (doctorInfo != null) {
                String imagePath = doctorInfo.getIcon();
                ImageLoader loader = VolleyHepler.getInstance().getImageLoader();
                // A null or empty icon path leaves the default doctor image set just above.
                if (imagePath != null && !"".equals(imagePath)) {
                    foot_imageView_icon.setImageUrl(imagePath, loader);
                }
                String docName = doctorInfo.getRealName();
                String docJob = doctorInfo.getJobtitle();
                String hospital = doctorInfo.getHospital();
                foot_textView_docName.setText((docName == null ? "" : docName));
                foot_textView_docJob.setText((docJob == null ? "" : docJob));
                foot_textView_hospital.setText((hospital == null ? "" : hospital));
                index_linear_footprint.addView(view);
                // The DoctorInfo travels on the view's tag so the shared click handler can read
                // the doctor id of the tapped row.
                view.setTag(doctorInfo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DoctorInfoActivity.class);
                        DoctorInfo doctorInfo = (DoctorInfo) v.getTag();
                        intent.putExtra("docId", doctorInfo.getId());
                        MobclickAgent.onEvent(activity, "apphomepage_clickrecord");
                        activity.startActivity(intent);
                    }
                });
            }
        }
        // Shows the empty-state text and cartoon icon in place of the clear action when no row was
        // added.
        if (index_linear_footprint.getChildCount() == 0) {
            index_textView_footClear.setText("哎呀，没有了");
            Drawable ic_img_doc_cartoon = getResources().getDrawable(R.drawable.ic_img_doc_cartoon);
            ic_img_doc_cartoon.setBounds(0, 0, ic_img_doc_cartoon.getMinimumWidth(), ic_img_doc_cartoon.getMinimumHeight());
            index_textView_footClear.setCompoundDrawables(ic_img_doc_cartoon, null, null, null); //设置左图标
        }
    }

    //根据本地保存的医生ID，获取服务器医生信息
    private void findDocInfoFromId() {
        // Footprint ids are cached as one string under "zuji"; only the first cached entry is
        // sent, as the "ids" parameter. With no cache entry, the empty state is shown and no
        // request is made.
        BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(activity);
        List<String> ids = jsonDataDao.queryBaseJSONData("zuji");
        if (ids == null || ids.size() == 0) {
            index_textView_footClear.setText("哎呀，没有了");
            Drawable ic_img_doc_cartoon = getResources().getDrawable(R.drawable.ic_img_doc_cartoon);
            ic_img_doc_cartoon.setBounds(0, 0, ic_img_doc_cartoon.getMinimumWidth(), ic_img_doc_cartoon.getMinimumHeight());
            index_textView_footClear.setCompoundDrawables(ic_img_doc_cartoon, null, null, null); //设置左图标
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", ids.get(0));
        // The response arrives later through ReqListener. userFootprint runs only when the request
        // succeeds and the parsed code maps to SUCCESS; any other code leaves the current rows in
        // place.
        activity.appReqToPost(ApiUrl.MAIN_FOOTMARK, params, new ReqListener() {
            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    case BaseFragmentActivity.REQ_OK:
                        //正例
                        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                // The same body is parsed a second time, now as FootprintVo, to
                                // reach the footmark list once the code check has passed.
                                FootprintVo footprintVo = JSONObject.parseObject(res, FootprintVo.class);
                                userFootprint(footprintVo.getFootmark());
                                break;
                            default:
                                break;
                        }
                        break;
                    // On a network error the list is left as it was and the message is only
                    // logged.
                    case BaseFragmentActivity.REQ_ERR:
                        //负例
                        Log.i(TAG, "-->" + err.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*
     * 每次滚动状态，标题栏的颜色都是有差别的，需要根据滚动条的滚动距离，
	 * 每次滚动像素对大头背景图片的高度和大头背景图片的高度值做出计算处理，然后得到新的背景颜色
	 * */
    private void setTitleColorChange(int scrollY) {
        // Uses r = scrollY / (banner height - search bar height) as progress. For example, a
        // 400-pixel banner, a 100-pixel bar and scrollY 150 give r = 0.5.
        float measHeightBanner = index_fragment_banner.getView().getMeasuredHeight();
        float measHeightTitle = index_linear_search.getMeasuredHeight();

        // Alpha is r * 255, clamped to the range 0 to 229. With r = 0.5, alpha is 127; at r = 0.9
        // or more it stays at 229, and it is 0 while the page is pulled down.
        float scrollPro = (scrollY / (measHeightBanner - measHeightTitle)) * 255;
        if (scrollPro >= 229) {
            index_linear_search.getBackground().setAlpha(229);
        } else if (scrollPro < 0) {
            index_linear_search.getBackground().setAlpha(0);
        } else {
            index_linear_search.getBackground().setAlpha((int) scrollPro);
        }

        // The box colour moves from (65, 181, 246) at r = 0 to white at r = 1. With r = 0.5 it is
        // (95 + 65, 37 + 181, 4 + 246) = (160, 218, 250); past r = 1 it stays white, and a
        // negative r gives the starting colour.
        int red = (int) ((scrollY / (measHeightBanner - measHeightTitle)) * 190);
        int green = (int) ((scrollY / (measHeightBanner - measHeightTitle)) * 74);
        int blue = (int) ((scrollY / (measHeightBanner - measHeightTitle)) * 9);
        if (red < 0 || green < 0 || blue < 0) {
            red = 65;
            green = 181;
            blue = 246;
        } else if (red <= 190 && green <= 74 && blue <= 9) {
            red += 65;
            green += 181;
            blue += 246;
        } else {
            red = 255;
            green = 255;
            blue = 255;
        }
        // These locals shadow the fields of the same name; both refer to views inside the stored
        // root view.
        LinearLayout index_linear_search_bg = (LinearLayout) view.findViewById(R.id.index_linear_search_bg);
        EditText index_editText_input = (EditText) view.findViewById(R.id.index_editText_input);
        index_linear_search_bg.getBackground().setColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.SRC_IN);
        index_linear_search_bg.getBackground().setAlpha(204);
        index_imageView_scanning.getBackground().setColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.SRC_IN);
        index_imageView_scanning.getBackground().setAlpha(229);

        // The hint and icon tint goes the other way, from white at r = 0 towards grey. With r =
        // 0.5 it is (255 - 39, 255 - 39, 255 - 38) = (216, 216, 217); past r = 1 it is fixed at
        // (176, 176, 178).
        int redET = (int) ((scrollY / (measHeightBanner - measHeightTitle)) * 79);
        int greenET = (int) ((scrollY / (measHeightBanner - measHeightTitle)) * 79);
        int blueET = (int) ((scrollY / (measHeightBanner - measHeightTitle)) * 77);
        if (redET < 0 || greenET < 0 || blueET < 0) {
            redET = 255;
            greenET = 255;
            blueET = 255;
        } else if (redET <= 79 && greenET <= 79 && blueET <= 77) {
            redET = 255 - redET;
            greenET = 255 - greenET;
            blueET = 255 - blueET;
        } else {
            redET = 176;
            greenET = 176;
            blueET = 178;
        }
        index_editText_input.setHintTextColor(Color.rgb(redET, greenET, blueET));
        ImageView index_imageView_search = (ImageView) view.findViewById(R.id.index_imageView_search);
        index_imageView_search.getDrawable().setColorFilter(Color.rgb(redET, greenET, blueET), PorterDuff.Mode.SRC_IN);
        index_imageView_scanning.getDrawable().setColorFilter(Color.rgb(redET, greenET, blueET), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Used for the bundled banners: the view holds an already decoded bitmap, so nothing is loaded
     * over the network.
     */
    private ImageView getBannerImageView(Bitmap bitmap) {
        ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(
                R.layout.view_banner, null);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * Used for server banners: the placeholder is shown while loading and on error, and a null URL
     * leaves only the placeholder.
     */
    private ImageView getBannerImageView(String url) {
        VolleyHepler volleyHepler = VolleyHepler.getInstance();
        NetworkImageView imageView = (NetworkImageView) LayoutInflater.from(getActivity()).inflate(
                R.layout.view_banner_net, null);
        imageView.setDefaultImageResId(R.drawable.img_banner_null);
        imageView.setErrorImageResId(R.drawable.img_banner_null);
        if (url != null) {
            imageView.setImageUrl(url, volleyHepler.getImageLoader());
        }
        return imageView;
    }

    /**
     * 页面切换后，后续事务处理
     */
    private int workWait;//等待事务标示
    /**
     * Value stored in workWait when the scan button is tapped without a logged-in user, so the
     * scan can continue after the login screen returns.
     */
    private final int TAG_WORK_WAIT_SCAN = 102;
    private int clickItemView;
    private int lastLeftName;
    private int lastLeftCard;
    /**
     * Last name-list position clicked; scrollView centres both lists on it and highlights it.
     */
    private int position;//点击条目下标
    private int dragToPX;
    /**
     * Always 2, as computed in initUtil.
     */
    private int scrollScale;

    /**
     * Runs from onResume. A pending scan is cleared first, so it runs at most once, and the
     * scanner opens only if mUserId is now non-empty; otherwise the pending request is dropped.
     */
    private void disposeWorkWait() {
        switch (workWait) {
            case TAG_WORK_WAIT_SCAN:
                workWait = 0;
                if (activity.mUserId != null && !activity.mUserId.isEmpty()) {
                    Intent intentScanning = new Intent(activity, ScanningActivity.class);
                    startActivity(intentScanning);
                }
                break;
        }
    }


    /**
     * 监听器
     */
    class IndexFragmentListener extends RecyclerView.OnScrollListener implements View.OnClickListener, AdapterView.OnItemClickListener, CycleViewPager.ImageCycleViewListener, View.OnTouchListener, DepCardAdapter.OnItemClickLitener, DepNameAdapter.OnItemClickLitener, PullToRefreshBase.OnRefreshListener2<ScrollView>, PullToRefreshBase.OnPullEventListener<ScrollView>, PullToRefreshScrollView.ScrollViewListener {
        private float lastX;
        private int scrollState;
        /**
         * Selects the onItemClick branch: the name-list id for the shared instance and the
         * card-list id for the card adapter's instance.
         */
        public int viewId;
        /**
         * Id of the list the user last touched, or 0 once scrolling goes idle; onScrolled syncs
         * the other list only while this holds a list id.
         */
        private int focusView;
        /**
         * Scratch map rebuilt before each analytics event that carries a parameter.
         */
        private HashMap<String, String> map;

        /**
         * Used for the shared instance; viewId is assigned later in initDepartments.
         */
        public IndexFragmentListener() {
        }

        /**
         * Used for the card adapter's listener so its clicks go to the card branch.
         */
        public IndexFragmentListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view, so one instance can serve the search box,
            // the scan button, the two navigation links and the clear action.
            switch (v.getId()) {
                case R.id.index_textView_findOfDisease:
                    MobclickAgent.onEvent(activity, "apphomepage_clickdisease");
                    startActivity(new Intent(activity, DisSearchActivity.class));
                    break;
                case R.id.index_textView_hospital:
                    MobclickAgent.onEvent(activity, "apphomepage_clickhospital");
                    startActivity(new Intent(activity, HosSearchActivity.class));
                    break;
                // Clearing deletes the cached ids as well as the rows, so the next onResume also
                // finds nothing and shows the empty state.
                case R.id.index_textView_footClear:
                    MobclickAgent.onEvent(activity, "apphomepage_clickclean");
                    BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(activity);
                    jsonDataDao.deleteBaseJSONData("zuji");
                    index_linear_footprint.removeAllViews();
                    index_textView_footClear.setText("哎呀，没有了");
                    Drawable ic_img_doc_cartoon = getResources().getDrawable(R.drawable.ic_img_doc_cartoon);
                    ic_img_doc_cartoon.setBounds(0, 0, ic_img_doc_cartoon.getMinimumWidth(), ic_img_doc_cartoon.getMinimumHeight());
                    index_textView_footClear.setCompoundDrawables(ic_img_doc_cartoon, null, null, null); //设置左图标
                    break;
                case R.id.index_editText_input:
                case R.id.index_linear_search_bg:
                    MobclickAgent.onEvent(activity, "apphomepage_clicksearchbox");
                    startActivity(new Intent(activity, SearchActivity.class).setAction("main"));
                    break;
                // Without a logged-in user, the scan request is remembered in workWait and the
                // login screen opens; disposeWorkWait resumes it when this fragment becomes
                // visible again.
                case R.id.index_imageView_scanning:
                    if (activity.mUserId == null || activity.mUserId.isEmpty()) {
                        workWait = TAG_WORK_WAIT_SCAN;
                        activity.startActivity(new Intent(activity, LoginSelectActivity.class));
                    } else {
                        Intent intentScanning = new Intent(activity, ScanningActivity.class);
                        startActivity(intentScanning);
                    }
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Called for every scroll of the page, so the search bar colour follows the scroll
         * position continuously.
         */
        @Override
        public void onScrollChanged(PullToRefreshScrollView scrollView, int x, int y, int oldx, int oldy) {
            setTitleColorChange(y);
        }

        //广告栏选中事件
        @Override
        public void onImageClick(int position, View imageView) {
            // The built-in banners (no server banners) link to nothing.
            if (index_fragment_banner.isCycle() && !banners.isEmpty()) {
                // The index is shifted down by one to match the extra copy of the last banner that
                // initBannerCount puts at the front of bannerImages.
                Banner banner = banners.get(position - 1);
                //累计用户点击各个banner的情况
                map = new HashMap<String, String>();
                map.put("click_banner", "" + banner.getName());
                MobclickAgent.onEvent(activity, "apphomepage_clickbanner", map);
                startActivity(new Intent(activity, WebViewActivity.class).setAction("banner").putExtra("title", banner.getName()).putExtra("dataUrl", banner.getLink()));
            }
        }

        /**
         * Only the idle state matters: it clears focusView so later scrolls are not mirrored onto
         * the other list.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    focusView = 0;
                    break;
            }
        }

        /**
         * The recyclerView argument is ignored; the branch is chosen by focusView, the list the
         * user last touched.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            switch (focusView) {
                case R.id.index_RecyclerView_depName:
                    int i;
                    if (dx < 0) {
                        i = linearLayoutManagerDepName.findFirstVisibleItemPosition();
                    } else {
                        i = linearLayoutManagerDepName.findLastVisibleItemPosition();
                    }
                    // While names are dragged, the card list is smoothly scrolled to the first
                    // visible name when moving left and the last visible name when moving right.
                    index_RecyclerView_depCard.smoothScrollToPosition(i);
                    break;
                case R.id.index_RecyclerView_depCard:
                    if (dx < 0) {
                        linearLayoutManagerDepCard.findFirstVisibleItemPosition();
                    } else {
                        linearLayoutManagerDepCard.findLastVisibleItemPosition();
                    }
                    // While cards are dragged, the name strip moves by the same dx in pixels; the
                    // visible-position lookups above do not change the result.
                    index_RecyclerView_depName.smoothScrollBy(dx, 0);
                    break;
            }
        }

        /**
         * Only records which list the user touched; returning false leaves the list to handle the
         * event itself.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            focusView = v.getId();
            event.getAction();
            return false;
        }

        @Override
        public void onItemClick(View view, int position) {
            switch (viewId) {
                case R.id.index_RecyclerView_depName:
                    clickItemView = viewId;
                    IndexFragment.this.position = position;
                    // Tapping a name scrolls the card list to that department and stores the
                    // tapped position in the fragment.
                    index_RecyclerView_depCard.smoothScrollToPosition(position);
                    map = new HashMap<String, String>();
                    map.put("click_wordlist", "" + departments.get(position).getName());
                    MobclickAgent.onEvent(activity, "apphomepage_clickwordlist", map);
                    break;
                case R.id.index_RecyclerView_depCard:
                    Department department = departments.get(position);
                    //点击科室参数
                    String depPid = department.getPid();
                    map = new HashMap<String, String>();
                    map.put("clickimglist", "" + departments.get(position).getName());
                    MobclickAgent.onEvent(activity, "apphomepage_clickimglist", map);
                    // A pid of "0" sends only the department's own id under action "dep"; any
                    // other pid sends the pid as "dep" and the department's own id as "dep2".
                    if ("0".equals(depPid)) {
                        startActivity(new Intent(getActivity(), DoctorListActivity.class).setAction("dep").putExtra("dep", department.getId()));
                    } else {
                        startActivity(new Intent(getActivity(), DoctorListActivity.class).setAction("dep2").putExtra("dep", depPid).putExtra("dep2", department.getId()));
                    }
                    break;
            }
        }

        //刷新界面调用方法
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // No data is reloaded here; the refresh indicator is simply closed after 2000 ms.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The timer thread cannot touch views, so it posts a message that mHandler
                    // handles on the main thread, then cancels the timer so its thread ends.
                    mHandler.sendEmptyMessage(MEG_REFRESH_PULL_FINISH);
                    timer.cancel();
                }

            }, 2000);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }

        /**
         * Created without an explicit Looper, so it binds to the thread that constructs this
         * listener; both listeners are built on the main thread, in onCreate and initDepartments.
         */
        Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MEG_REFRESH_PULL_FINISH:
                        //完成刷新
                        MobclickAgent.onEvent(activity, "apphomepage_refresh");
                        ((PullToRefreshScrollView) view.findViewById(R.id.index_scrollView_root)).onRefreshComplete();
                        // Shows the search bar again, since onPullEvent hid it when the pull
                        // began.
                        index_linear_search.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        /**
         * Hides the floating search bar while the pull indicator is visible and shows it once the
         * view resets.
         */
        @Override
        public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                index_linear_search.setVisibility(View.GONE);
            } else if (state == PullToRefreshBase.State.RESET) {
                index_linear_search.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 点击后，让位置滚到固定位置
         */
        private void scrollView() {
            //DepCard定位
            RelativeLayout depCardItem = (RelativeLayout) linearLayoutManagerDepCard.findViewByPosition(position);
            // Works only if the card at position is laid out; findViewByPosition returns null for
            // off-screen items, and then the card list is not moved.
            if (depCardItem != null) {
                int depCardItemLeft = depCardItem.getLeft();
                Log.i(TAG, "--------depCardItemLeft:" + depCardItemLeft);
                int scrollCardPX;
                if (depCardItemLeft < 0) {
                    // All three branches give the same value, item left minus depCardToScreen. For
                    // example, an item left of 500 with an offset of 321 scrolls 179 pixels right;
                    // an item left of -40 scrolls 361 pixels left.
                    scrollCardPX = -depCardToScreen + depCardItemLeft;
                } else if (depCardItemLeft > depCardToScreen) {
                    scrollCardPX = depCardItemLeft - depCardToScreen;
                } else {
                    scrollCardPX = -(depCardToScreen - depCardItemLeft);
                }
                index_RecyclerView_depCard.smoothScrollBy(scrollCardPX, 0);
            }
            //DepName定位
            LinearLayout depNameItem = (LinearLayout) linearLayoutManagerDepName.findViewByPosition(position);
            if (depNameItem != null) {
                int depNameItemLeft = depNameItem.getLeft();
                Log.i(TAG, "--------depNameItemLeft:" + depNameItemLeft);
                int scrollNamePX;
                if (depNameItemLeft < 0) {
                    // Same rule as the cards, using depNameToScreen so the tapped name lands in
                    // the centre of the strip.
                    scrollNamePX = -depNameToScreen + depNameItemLeft;
                } else if (depNameItemLeft > depNameToScreen) {
                    scrollNamePX = depNameItemLeft - depNameToScreen;
                } else {
                    scrollNamePX = -(depNameToScreen - depNameItemLeft);
                }
                index_RecyclerView_depName.smoothScrollBy(scrollNamePX, 0);
            }
            //文字变换
            for (int i = 0; i < 9; i++) {
                // Checks the four positions on each side of the selection; positions below zero or
                // not laid out give null and are skipped.
                int loc = position - 4 + i;
                LinearLayout itemView = (LinearLayout) linearLayoutManagerDepName.findViewByPosition(loc);
                if (itemView != null) {
                    // The name text is taken as the second child of the item layout; the selected
                    // item is coloured bg_blue and its neighbours black.
                    TextView tv_depName = (TextView) itemView.getChildAt(1);
                    if (loc == position) {
                        tv_depName.setTextColor(getResources().getColor(R.color.bg_blue));
                    } else {
                        tv_depName.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        }
    }

    /**
     * Adds a fixed pixel gap to the right and bottom of every item; the item position is ignored.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.right = space;
            outRect.bottom = space;
        }

    }

    /**
     * Log tag shared by the fragment and its listener.
     */
    private static final String TAG = "IndexFragment";
    public static String IMAGE_CACHE_PATH = "imageloader/Cache";
    /**
     * Message code for closing the pull-to-refresh indicator; mHandler reacts to no other code.
     */
    public static final int MEG_REFRESH_PULL_FINISH = 101;
}
