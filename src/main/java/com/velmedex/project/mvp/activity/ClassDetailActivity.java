/*
 * Shows one category's recipes as a paged, pull-to-refresh list, with a horizontal strip of
 * sub-tags and three sort buttons above it. The category comes either from intent extras or, when
 * a tag id extra is present, from a server lookup whose first record is used. initCategory then
 * builds the tag strip and starts the first load. Every load (refresh, tag change, sort change or
 * load-more) goes through getData, which hands each non-empty page to initNativeExpressAD. The
 * refreshes counter ties each ad answer to the refresh it belongs to. A scroll listener reports an
 * ad as shown once the list stops with the ad fully in view.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.biyi.QUAD;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;

import com.velmedex.project.R;
import com.velmedex.project.adapter.ClassDetailTypeAdapter;
import com.velmedex.project.adapter.HomesAdapter;
import com.velmedex.project.base.BaseSimpleActivity;
import com.velmedex.project.base.BasesBean;
import com.velmedex.project.bean.Ad4Bean;
import com.velmedex.project.bean.CategoryBean;
import com.velmedex.project.bean.RecipeListBean;
import com.velmedex.project.customview.SpaceDecoration;
import com.velmedex.project.mvp.model.CallBack;
import com.velmedex.project.mvp.model.CommentModel;
import com.velmedex.project.util.Helper;
import com.velmedex.project.util.Utils;
import com.google.gson.Gson;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类详情
 */

public class ClassDetailActivity extends BaseSimpleActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeMenuRecyclerView.LoadMoreListener, NativeExpressAD.NativeExpressADListener {
    public static final String TAG = "ClassDetailActivity";
    @BindView(R.id.top_back_iv)
    ImageView topBackIv;
    @BindView(R.id.top_title_tv)
    TextView topTitleTv;
    @BindView(R.id.top_right_tv)
    TextView topRightTv;

    @BindView(R.id.class_detail_list)
    RecyclerView classDetailList;
    @BindView(R.id.class_detail_type1)
    TextView classDetailType1;
    @BindView(R.id.class_detail_type2)
    TextView classDetailType2;
    @BindView(R.id.class_detail_type3)
    TextView classDetailType3;
    @BindView(R.id.class_detail_refresh)
    SwipeMenuRecyclerView classDetailRefresh;
    @BindView(R.id.class_detail_refresh_ly)
    SwipeRefreshLayout classDetailRefreshLy;
    @BindView(R.id.class_detail_null)
    LinearLayout classDetailNull;


    /**
     * Sub-tags of the current category; the tag strip adapter reads this list, and initCategory
     * replaces it.
     */
    List<CategoryBean.NextListBeanX.NextListBean> nextLists;
    HomesAdapter adapter;

    /**
     * Sort key sent to getRecipeList; the three sort buttons set it to created, viewcount or
     * likecount.
     */
    private String orderby = "created";
    /**
     * Empty until init receives a non-null tag; a null tag keeps the previous value.
     */
    private String tags_id = "";//标签id
    /**
     * One-based page index. onLoadMore increments it before loading, and a failed load-more
     * decrements it again, so a retry asks for the same page.
     */
    private int pageNo = 1;
    /**
     * True when the next response replaces the list rather than appending to it; every path that
     * resets pageNo to 1 also sets this.
     */
    private boolean isRefresh = true;

    /**
     * Rows the adapter displays, recipes mixed with ad objects; it is cleared only when a
     * refreshed response arrives.
     */
    private List<Object> recipeList = new ArrayList<>();
    /**
     * Staging list for the latest page; it is cleared before each non-empty page is copied in, and
     * onADLoaded inserts ad views into it.
     */
    private List<Object> beanList = new ArrayList<>();
    /**
     * Counts the refreshed first pages; an ad callback for a page from before the latest refresh
     * adds nothing.
     */
    private int refreshes;

    /**
     * Latest loaded QUAD ad, used for click and show reports; null until the first successful
     * load.
     */
    private QuadNativeAd mQuadNativeAd;
    private Random random = new Random();
    //广点通
    private NativeExpressAD mADManager;
    /**
     * Ad views from NativeExpressAD; replaced by each onADLoaded and destroyed in onDestroy.
     */
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    private static int ITEMS_PER_AD = 5;// 每间隔5个item插入一个广告
    private FrameLayout adView;
    /**
     * Number of visible rows recorded by the last onScrolled; it bounds the child scan in
     * showNativeAd4.
     */
    private int visibleCount;

    @Override
    protected int getResourceId() {
        return R.layout.activity_class_detail;
    }

    @Override
    protected void initView() {
        topTitleTv.setText("分类");
        classDetailNull.setVisibility(View.GONE);
        classDetailRefresh.setLayoutManager(new LinearLayoutManager(this));
        classDetailRefreshLy.setOnRefreshListener(this);
        classDetailRefresh.useDefaultLoadMore();
        classDetailRefresh.setLoadMoreListener(this);
        // Item ids arrive as strings. The literal "ad" marks the ad row, which reports a click
        // through mQuadNativeAd; any other id opens FoodDetailActivity with that id as foodID.
        adapter = new HomesAdapter(this, recipeList, new HomesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                if (TextUtils.equals(id, "ad")) {
                    if (mQuadNativeAd != null) {
                        //应答区域的位置，x，y坐标和宽高
                        mQuadNativeAd.onAdClick(ClassDetailActivity.this, adView, random.nextInt(20) + "", random.nextInt(20) + "", random.nextInt(50) + "", random.nextInt(40) + "");
                    }
                } else {
                    Intent intent = new Intent(ClassDetailActivity.this, FoodDetailActivity.class);
                    intent.putExtra("foodID", id);
                    startActivity(intent);
                }

            }
        });

        classDetailRefresh.setAdapter(adapter);

        // With a tag id extra, the category is fetched and its first record is used with the strip
        // at index 0. Otherwise the category and selected index come straight from the cate_bean
        // and cate_pos extras.
        if (getIntent().getStringExtra("categorylist_tags_id") != null) {
            classDetailRefreshLy.setRefreshing(true);
            CommentModel.getInstant().getCategoryListTag(getIntent().getStringExtra("categorylist_tags_id"), new CallBack() {
                @Override
                public void onSuccess(Object result, boolean show, String message) {
                    BasesBean<List<CategoryBean.NextListBeanX>> listBaseBean = (BasesBean<List<CategoryBean.NextListBeanX>>) result;
                    classDetailRefreshLy.setRefreshing(false);
                    // A missing or empty recordset leaves the screen with no tag strip and no list
                    // load.
                    if (listBaseBean.getRecordset() == null || listBaseBean.getRecordset().size() == 0) {
                        return;
                    }
                    initCategory(listBaseBean.getRecordset().get(0), 0);
                }

                @Override
                public void onFailure(String message) {
                    classDetailRefreshLy.setRefreshing(false);
                    Helper.showToast(message);
                }
            });
        } else {
            initCategory((CategoryBean.NextListBeanX) getIntent().getSerializableExtra("cate_bean"), getIntent().
                    getIntExtra("cate_pos", -1));
        }
    }

    /**
     * Index of the selected sub-tag; it is -1 until initCategory sets it.
     */
    int position = -1;

    /**
     * Stores the selected index and the sub-tag list, then passes the category name and the tag id
     * at pos to init. pos indexes getNextlist, so it must lie within that list.
     */
    private void initCategory(CategoryBean.NextListBeanX nextListBeanX, int pos) {
        position = pos;
        nextLists = nextListBeanX.getNextlist();
        init(nextListBeanX.getCatename(), nextListBeanX.getNextlist().get(pos).getTags_id());
    }

    /**
     * Sets the title, builds the horizontal sub-tag strip with the selected item highlighted and
     * scrolled into view, and issues the first getData. A null title shows the plain heading;
     * otherwise the suffix is appended to the name.
     */
    private void init(String title, String tag) {
        if (tag != null) {
            tags_id = tag;
        }
        topTitleTv.setText((title == null ? "分类" : title + "分类"));
        classDetailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        classDetailList.addItemDecoration(new SpaceDecoration(Utils.dip2px(this, 3)));
        ClassDetailTypeAdapter adapter = new ClassDetailTypeAdapter(this, nextLists) {
            @Override
            public void positionClick(int pos) {
                tags_id = getItem(pos).getTags_id();
                pageNo = 1;
                isRefresh = true;
                ClassDetailActivity.this.getData();
            }
        };
        adapter.setSelectedPosition(position);
        classDetailList.setAdapter(adapter);
        classDetailList.scrollToPosition(position);
        getData();
    }

    @Override
    protected void initData() {

    }

    /**
     * Results are not shown here: the page goes into beanList, and recipeList only receives it
     * when the ad load in initNativeExpressAD succeeds or fails, or at once without an ad loader.
     */
    private void getData() {
        // Only refreshes show the pull-to-refresh spinner; a load-more relies on the list's
        // load-more footer.
        if (isRefresh) {
            classDetailRefreshLy.setRefreshing(true);
        }
        CommentModel.getInstant().getRecipeList(pageNo, tags_id, orderby, "", new CallBack() {
            @Override
            public void onSuccess(Object result, boolean show, String message) {
                BasesBean<List<RecipeListBean>> baseBean = (BasesBean<List<RecipeListBean>>) result;
                // The response is ignored when the refresh view field is null.
                if (classDetailRefreshLy != null) {
                    // On a refresh the old rows are removed before the new page is staged.
                    // refreshes is bumped so that ad answers for earlier pages no longer append.
                    if (isRefresh) {
                        pageNo = 1;
                        classDetailRefreshLy.setRefreshing(false);
                        recipeList.clear();
                        refreshes++;
                        adapter.notifyDataSetChanged();
                    }
                    // An empty response on page 1 swaps the list for the empty view. On a later
                    // page, for example page 3 after a load-more, the existing rows stay visible.
                    // Either way the empty result is reported to the load-more footer.
                    if (baseBean.getRecordset() == null || baseBean.getRecordset().size() == 0) {
                        if (pageNo == 1) {
                            classDetailRefresh.setVisibility(View.GONE);
                            classDetailNull.setVisibility(View.VISIBLE);
                        }
                        classDetailRefresh.loadMoreFinish(true, true);
                    } else {
                        classDetailRefresh.setVisibility(View.VISIBLE);
                        classDetailNull.setVisibility(View.GONE);
                        beanList.clear();
                        beanList.addAll(baseBean.getRecordset());
                        // Tells the load-more footer that the data is not empty and more pages may
                        // follow.
                        classDetailRefresh.loadMoreFinish(false, true);
                        // Each non-empty page triggers its own ad request, and its rows appear
                        // when that request answers.
                        initNativeExpressAD();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                classDetailRefreshLy.setRefreshing(false);
                // A failed load-more rolls pageNo back and shows the error in the footer; a failed
                // refresh leaves pageNo at 1.
                if (!isRefresh) {
                    pageNo--;
                    classDetailRefresh.loadMoreError(0, message);
                }
                Helper.showToast(message);
            }
        });
    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Back closes the screen. Each sort button highlights itself, and typeSelect resets paging, so
     * it must run before getData reads isRefresh and pageNo. The button then reloads with the new
     * orderby.
     */
    @OnClick({R.id.top_back_iv, R.id.class_detail_type1, R.id.class_detail_type2, R.id.class_detail_type3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.class_detail_type1:
                typeSelect(classDetailType1);
                orderby = "created";
                getData();
                break;
            case R.id.class_detail_type2:
                typeSelect(classDetailType2);
                orderby = "viewcount";
                getData();
                break;
            case R.id.class_detail_type3:
                typeSelect(classDetailType3);
                orderby = "likecount";
                getData();
                break;
        }
    }


    /**
     * Greys all three sort labels, colours the chosen one, and marks the next load as a page-1
     * refresh.
     */
    private void typeSelect(TextView textView) {
        classDetailType1.setTextColor(getResources().getColor(R.color.a333333));
        classDetailType2.setTextColor(getResources().getColor(R.color.a333333));
        classDetailType3.setTextColor(getResources().getColor(R.color.a333333));
        textView.setTextColor(getResources().getColor(R.color.af8463c));
        pageNo = 1;
        isRefresh = true;
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        isRefresh = true;
        getData();

    }

    /**
     * Advances the page and appends instead of replacing; the failure path in getData rolls the
     * page back.
     */
    @Override
    public void onLoadMore() {
        pageNo++;
        isRefresh = false;
        getData();
    }


    //开始************************************************广点通广告
    @Override
    public void onNoAD(AdError adError) {
        // Without ads, the staged page is shown as it is.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
        recipeList.addAll(beanList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        Log.i(TAG, "onADLoaded: " + ads.size());
        // 清空前一次加载的广告
        mAdViewList.clear();
        mAdViewList = ads;

        // 将广告列表展示到界面上
        for (int i = 0; i < mAdViewList.size(); i++) {
            // Ad i goes after every fifth recipe, counting the ads already inserted: i=0 gives 5,
            // i=1 gives 11, i=2 gives 17. The bound uses the growing size, and size + 1 allows an
            // append at the end. So a 12-item page takes ads at 5 and 11, and skips 17 because 17
            // is not below 15.
            int positions = (i + 1) * ITEMS_PER_AD + i;
            if (positions < beanList.size() + 1) {
                beanList.add(positions, mAdViewList.get(i)); // 将广告加入原始列表中
            }
        }
        recipeList.addAll(beanList);
        adapter.notifyDataSetChanged();
    }


    /**
     * This callback and the others down to onADCloseOverlay only log; list content changes only in
     * onNoAD and onADLoaded.
     */
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail: " + nativeExpressADView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess: " + nativeExpressADView.toString());
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed: " + nativeExpressADView.toString());
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication: " + nativeExpressADView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay: " + nativeExpressADView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay: " + nativeExpressADView.toString());
    }

    /**
     * 加载原生广告，并在列表停止滚动时上报广告展示
     */
    private void initNativeExpressAD() {
        // On success the ad is appended after the page's recipes as an Ad4Bean parsed from the
        // ad's JSON content; on failure the page is shown without it. Each load shows its own page.
        final List<Object> page = new ArrayList<>(beanList);
        final int refreshed = refreshes;
        // getNativeAdLoader may return null, and that case is handled after the listener.
        QuadNativeAdLoader nativeAdLoader = QUAD.getNativeAdLoader(this, "QUAD_NATIVE_AD_ID_PLACEHOLDER", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                // For example, a load started when refreshes was 2 is dropped once a
                // pull-to-refresh has made it 3, because recipeList now holds the newer first
                // page.
                if (refreshed != refreshes) {
                    return;
                }
                mQuadNativeAd = quadNativeAd;
                JSONObject obj = mQuadNativeAd.getContent();
                Log.i("yxp", obj.toString());
                // Gson maps the ad's JSON content onto Ad4Bean, which is appended as one row after
                // the page's recipes.
                Ad4Bean ad4Bean = new Gson().fromJson(obj.toString(), Ad4Bean.class);
                page.add(ad4Bean);
                recipeList.addAll(page);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAdLoadFailed(int errcode, String msg) {
                Log.i("yxp1", errcode + msg);
                if (refreshed != refreshes) {
                    return;
                }
                recipeList.addAll(page);
                adapter.notifyDataSetChanged();
            }
        });
        if (nativeAdLoader != null) {
            nativeAdLoader.loadAds();
        } else {
            recipeList.addAll(page);
            adapter.notifyDataSetChanged();
        }
        // When scrolling stops, showNativeAd4 checks the rows counted by onScrolled.
        classDetailRefresh.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        showNativeAd4(recyclerView);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // For example, first 3 and last 8 give 6.
                    visibleCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                }
            }
        });
    }

    /**
     * 展示本次得到的广告数据
     */
    private void showNativeAd4(RecyclerView recyclerView) {
        // Scans child views 0 through visibleCount-1 for a visible ad container. It reports only
        // the first container that is entirely on screen, and keeps that view in adView for later
        // click reports.
        for (int i = 0; i < visibleCount; i++) {
            if (recyclerView != null && recyclerView.getChildAt(i) != null && recyclerView.getChildAt(i).findViewById(R.id.layout_ad4) != null) {
                if (recyclerView.getChildAt(i).findViewById(R.id.layout_ad4).getVisibility() == View.VISIBLE) {
                    adView = recyclerView.getChildAt(i).findViewById(R.id.layout_ad4);
                    Rect rect = new Rect();
                    adView.getLocalVisibleRect(rect);
                    int height = adView.getHeight();
                    // A top of 0 and a bottom equal to the height mean no part is clipped. For
                    // example, a 300px ad scrolled 40px off the top gives a top of 40 and is
                    // skipped.
                    if (rect.top == 0 && rect.bottom == height) {
                        try {
                            mQuadNativeAd.onAdShowed(adView);
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases every NativeExpressAD view kept from the last onADLoaded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdViewList != null) {
            for (NativeExpressADView view : mAdViewList) {
                view.destroy();
            }
        }
    }
//结束************************************************广点通广告
}
