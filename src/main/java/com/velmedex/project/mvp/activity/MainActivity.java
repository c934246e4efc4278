/*
 * Hosts the four bottom-bar tabs and swaps their fragments into one shared container. A tap on a
 * tab is passed to the presenter. The showXFragment methods, part of the MainView interface, do
 * the switching: each one resets every tab to its unselected look, highlights its own tab, creates
 * its fragment once and reuses it afterwards. During initView an ad-type request decides whether
 * the recommend tab and the message button are shown, and supplies the URL handed to the recommend
 * fragment. A red badge with a random number sits on the message button, and two broadcast actions
 * force the home fragment to be rebuilt.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velmedex.project.R;
import com.velmedex.project.base.BaseMvpActivity;
import com.velmedex.project.bean.AdTypeBean;
import com.velmedex.project.customview.BadgeView;
import com.velmedex.project.mvp.fragment.ClassFragment;
import com.velmedex.project.mvp.fragment.HomeFragment;
import com.velmedex.project.mvp.fragment.MyFragment;
import com.velmedex.project.mvp.fragment.RecommendFragment;
import com.velmedex.project.mvp.model.CallBack;
import com.velmedex.project.mvp.model.CommentModels;
import com.velmedex.project.mvp.presenter.MainPresenter;
import com.velmedex.project.mvp.view.MainView;
import com.velmedex.project.util.Helper;
import com.velmedex.project.util.PresenterFactory;
import com.velmedex.project.util.PresenterLoder;

import java.util.Random;

/**
 * 主页主activity,主要用来装载其它fragment
 */
public class MainActivity extends BaseMvpActivity<MainPresenter, MainView> implements MainView {

    /**
     * Broadcast action names checked in getBroadcast; either one causes the home fragment to be
     * recreated.
     */
    public static final String DIANZHAN = "MyFragmentdianzhan";
    public static final String SHOUCHANG = "MyFragmentshouchang";

    /**
     * Time in ms of the last back press that did not exit; it is 0 until the first press.
     */
    private long lastBackPressTime;

    @BindView(R.id.fragment_home)
    RelativeLayout fragmentHome;
    @BindView(R.id.home_btn_bar_iv)
    ImageView homeBtnBarIv;
    @BindView(R.id.home_btn_bar_tv)
    TextView homeBtnBarTv;
    @BindView(R.id.home_btn_bar_ll)
    LinearLayout homeBtnBarLl;
    @BindView(R.id.class_btn_bar_iv)
    ImageView classBtnBarIv;
    @BindView(R.id.class_btn_bar_tv)
    TextView classBtnBarTv;
    @BindView(R.id.class_btn_bar_ll)
    LinearLayout classBtnBarLl;
    @BindView(R.id.my_btn_bar_iv)
    ImageView myBtnBarIv;
    @BindView(R.id.my_btn_bar_tv)
    TextView myBtnBarTv;
    @BindView(R.id.my_btn_bar_ll)
    LinearLayout myBtnBarLl;
    @BindView(R.id.recommend_btn_bar_iv)
    ImageView recommendBtnBarIv;
    @BindView(R.id.recommend_btn_bar_tv)
    TextView recommendBtnBarTv;
    @BindView(R.id.recommend_btn_bar_ll)
    LinearLayout recommendBtnBarLl;

    /**
     * Each tab's fragment is created the first time it is shown and then reused, so switching tabs
     * keeps the same instance.
     */
    private HomeFragment homeFragment;
    private ClassFragment classFragment;
    private MyFragment myFragment;
    private RecommendFragment recommendFragment;

    /**
     * Link from the ad-type response; it stays empty unless that response has a non-empty link. It
     * is read only when the recommend fragment is first created.
     */
    private String recommendURL = "";

    @BindView(R.id.btn_msg)
    Button btnMsg;
    /**
     * 红点
     */
    private BadgeView badgeMsg;

    @Override
    protected int getResourcesId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        presenter.initData();
        // 获取adType为3的数据
        CommentModels.getInstant().getAdType("3",new CallBack() {
            @Override
            public void onSuccess(Object response, boolean isSuccess, String msg) {
                AdTypeBean adTypeBean=(AdTypeBean)response;
                if(adTypeBean!=null){
                    if (!TextUtils.isEmpty(adTypeBean.getLinkurl())){
                        recommendURL=adTypeBean.getLinkurl();
                        recommendBtnBarLl.setVisibility(View.VISIBLE);
                        btnMsg.setVisibility(View.VISIBLE);
                    } else {
                        recommendBtnBarLl.setVisibility(View.GONE);
                        btnMsg.setVisibility(View.GONE);
                        badgeMsg.hide();
                    }
                } else {
                    recommendBtnBarLl.setVisibility(View.GONE);
                    btnMsg.setVisibility(View.GONE);
                    badgeMsg.hide();
                }
            }
            @Override
            public void onFailure(String msg) {
                Helper.showToast(msg);
            }
        });
        // addAction is given the two names that getBroadcast checks for.
        addAction(DIANZHAN);
        addAction(SHOUCHANG);
        // 右上角小红点
        badgeMsg = remind(btnMsg);
    }

    @Override
    protected void addOnClickListener() {
    }

    public BadgeView remind(View target) {
        // nextInt(20) gives 0..19, % 11 folds that to 0..10, and +10 shifts it to 10..20. For
        // example 15 % 11 = 4, giving 14. Values 10..18 are twice as likely as 19 and 20, because
        // both 0..8 and 11..19 land on them.
        String number = String.valueOf(new Random().nextInt(20) % 11 + 10);
        BadgeView badgeView = new BadgeView(this, target);
        badgeView.setText(number);
        badgeView.setBadgePosition(2);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setBadgeBackgroundColor(Color.RED);
        badgeView.setTextSize(12);
        badgeView.setBadgeMargin(60, 10);
        badgeView.show();
        return badgeView;
    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {
        // Dropping the cached home fragment makes showHomeFragment build a new one, and the home
        // tab is selected whatever tab was open before.
        if (DIANZHAN.equals(intent.getAction()) || SHOUCHANG.equals(intent.getAction())) {
            homeFragment = null;
            showHomeFragment();
        }
    }

    @Override
    public Loader<MainPresenter> onCreateLoader(int i, Bundle bundle) {
        // Gives BaseMvpActivity a loader for the presenter; the factory builds a fresh
        // MainPresenter each time it is called.
        return new PresenterLoder<>(this, new PresenterFactory<MainPresenter>() {
            @Override
            public MainPresenter create() {
                return new MainPresenter();
            }
        });
    }


    @Override
    public void initTitle() {
    }

    @Override
    public void gotoActivity(Class<?> activity, boolean finish) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler through MainActivity_ViewBinding.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.home_btn_bar_ll, R.id.class_btn_bar_ll, R.id.my_btn_bar_ll, R.id.recommend_btn_bar_ll})
    public void onViewClicked(View view) {
        // Tabs are told apart by id. Every case goes through the presenter instead of switching
        // here, and the recommend tab also hides the message badge when tapped.
        switch (view.getId()) {
            case R.id.home_btn_bar_ll:
                presenter.showHomeFragment();
                break;
            case R.id.class_btn_bar_ll:
                presenter.showClassFragment();
                break;
            case R.id.my_btn_bar_ll:
                presenter.showMyFragment();
                break;
            case R.id.recommend_btn_bar_ll:
                presenter.showRecommendFragment();
                badgeMsg.hide();
                break;
        }
    }

    @Override
    public void showHomeFragment() {
        // initBottom must run first: it resets all four tabs, and the lines after it then
        // highlight only this tab.
        initBottom();
        homeBtnBarIv.setImageResource(R.mipmap.home_home_c);
        homeBtnBarTv.setTextColor(getResources().getColor(R.color.af8463c));
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        // Every tab passes the same fragment_home container id to Helper.changeFragment.
        Helper.changeFragment(this, R.id.fragment_home, homeFragment, 0);
    }

    @Override
    public void showClassFragment() {
        initBottom();
        classBtnBarIv.setImageResource(R.mipmap.home_classification_p);
        classBtnBarTv.setTextColor(getResources().getColor(R.color.af8463c));
        if (classFragment == null) {
            classFragment = new ClassFragment();
        }
        Helper.changeFragment(this, R.id.fragment_home, classFragment, 0);

    }

    @Override
    public void showMyFragment() {
        initBottom();
        myBtnBarIv.setImageResource(R.mipmap.home_my_p);
        myBtnBarTv.setTextColor(getResources().getColor(R.color.af8463c));
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        Helper.changeFragment(this, R.id.fragment_home, myFragment, 0);

    }

    @Override
    public void showRecommendFragment() {
        initBottom();
        recommendBtnBarIv.setImageResource(R.mipmap.home_recommend_p);
        recommendBtnBarTv.setTextColor(getResources().getColor(R.color.af8463c));
        if (recommendFragment == null) {
            // The url argument is set only when the fragment is first created, so it carries
            // recommendURL as it was at that moment. A link that arrives afterwards does not reach
            // an existing fragment.
            recommendFragment = new RecommendFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", recommendURL);
            recommendFragment.setArguments(bundle);
        }
        Helper.changeFragment(this, R.id.fragment_home, recommendFragment, 0);
    }

    /**
     * Puts every tab icon and label back to the unselected look, with the a333333 text color; each
     * show method then overrides its own tab.
     */
    private void initBottom() {
        homeBtnBarIv.setImageResource(R.mipmap.home_home_p);
        classBtnBarIv.setImageResource(R.mipmap.home_classification_c);
        myBtnBarIv.setImageResource(R.mipmap.home_my_c);
        recommendBtnBarIv.setImageResource(R.mipmap.home_recommend_c);

        homeBtnBarTv.setTextColor(getResources().getColor(R.color.a333333));
        classBtnBarTv.setTextColor(getResources().getColor(R.color.a333333));
        myBtnBarTv.setTextColor(getResources().getColor(R.color.a333333));
        recommendBtnBarTv.setTextColor(getResources().getColor(R.color.a333333));
    }

    @Override
    public void onBackPressed() {
        // Two back presses within 2000 ms exit. Any other press only records the time and shows
        // the toast. The first press always shows the toast because lastBackPressTime starts at 0.
        if ((System.currentTimeMillis() - lastBackPressTime) < 2 * 1000) {
            super.onBackPressed();
            this.finish();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            Helper.showToast("再按一次退出");
        }
    }
}
