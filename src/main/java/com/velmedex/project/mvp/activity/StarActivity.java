/*
 * Runs the launch screen. On the first launch it shows a personal-information consent panel; on
 * later launches it requests runtime permissions, asks the server which splash to show, and then
 * opens MainActivity. getData branches on the server status. Status "1" loads the QUAD splash,
 * which falls back to the SplashAD splash from fetchSplashAD if it fails. Status "2" shows a
 * server image with a three-second countdown, and any other answer or a failed request goes
 * straight on. The SplashAD callbacks and the lifecycle methods share canJump, so leaving after
 * that ad happens only while the activity is resumed.
 */
package com.velmedex.project.mvp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.ad4.quad.biyi.QUAD;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.view.QuadSplashAd;

import com.velmedex.project.R;
import com.velmedex.project.base.BaseSimpleActivity;
import com.velmedex.project.bean.AdTypeBean;
import com.velmedex.project.mvp.model.CallBack;
import com.velmedex.project.mvp.model.CommentModels;
import com.velmedex.project.util.Constant;
import com.velmedex.project.util.Helper;
import com.velmedex.project.util.SpfUtil;
import com.bumptech.glide.Glide;
import com.maning.updatelibrary.InstallUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class StarActivity extends BaseSimpleActivity implements SplashADListener {

    /**
     * Format for the skip label; %d receives the remaining whole seconds from either countdown.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    @BindView(R.id.iv_splash_container)
    FrameLayout ivSplashContainer;
    @BindView(R.id.iv_splash_holder)
    ImageView ivSplashHolder;
    @BindView(R.id.iv_skip_view)
    TextView ivSkipView;
    @BindView(R.id.project_name)
    TextView projectName;
    @BindView(R.id.info_protect_btn)
    TextView infoProtectBtn;
    @BindView(R.id.info_protect_check)
    TextView infoProtectCheck;
    @BindView(R.id.info_protect_tv)
    TextView infoProtectTv;
    @BindView(R.id.info_protect_ly)
    LinearLayout infoProtectLy;
    @BindView(R.id.down_ly)
    LinearLayout downLy;


    private SplashAD splashAD;

    /**
     * onResume sets this and onPause clears it. next() leaves only when it is already true, so a
     * SplashAD dismissal that arrives while paused waits for the activity to resume.
     */
    public boolean canJump = false;

    /**
     * Set only in the status "2" branch, and kept so the skip button can cancel it.
     */
    private CountDownTimer timer;
    /**
     * Download link from the server response; while it is empty, tapping the splash image does
     * nothing.
     */
    private String downUrl;

    /**
     * Consent checkbox state. It starts false, so the consent button refuses until the box has
     * been tapped once.
     */
    private boolean isCheck;

    /**
     * Read from the preference key "first" (default true) and stays true until the consent button
     * stores false. It decides which panel shows, whether getData runs and whether key presses are
     * swallowed.
     */
    private boolean isFirst;

    private Boolean aBoolean=true;

    @Override
    protected int getResourceId() {
        return R.layout.activtiy_start;
    }

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isFirst = SpfUtil.getInstance().getBoolean("first", true);
        // The first run shows only the consent panel and loads no splash; later runs show the
        // bottom panel and load one.
        if (isFirst) {
            downLy.setVisibility(View.GONE);
            infoProtectLy.setVisibility(View.VISIBLE);
        } else {
            downLy.setVisibility(View.VISIBLE);
            infoProtectLy.setVisibility(View.GONE);

        }
        setName();
        // Runtime permissions exist only from API 23. Below that, getData is called directly; from
        // API 23 on, checkAndRequestPermission decides when it runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            if (!isFirst) {
                getData();
            }
        }


    }

    /**
     * Sets the title from the installed package name; an unlisted package keeps the layout's own
     * text.
     */
    private void setName() {
        String packageName = getPackageName();

        if ("com.cooker.food".equals(packageName)) {
            projectName.setText("厨神厨房");
        } else if ("com.cooking.food".equals(packageName)) {
            projectName.setText("烹饪大全");
        } else if ("com.talent.food".equals(packageName)) {
            projectName.setText("做菜达人");
        } else if ("com.lanren.food.release".equals(packageName)) {
            projectName.setText("懒人食谱");
        } else if ("com.waipo.food.release".equals(packageName)) {
            projectName.setText("外婆菜谱");
        } else if ("com.all.food".equals(packageName)) {
            projectName.setText("菜谱大全");
        } else if ("com.meichu.food.release".equals(packageName)) {
            projectName.setText("美厨美食");
        }

    }

    /**
     * Asks CommentModels for the ad type with argument "1" and branches on getIsStatus. A null
     * bean, an unknown status or a failed request all call onNext, so these cases lead straight to
     * MainActivity.
     */
    private void getData() {
        CommentModels.getInstant().getAdType("1", new CallBack() {
            @Override
            public void onSuccess(Object o, boolean isSuccess, String msg) {
                AdTypeBean adTypeBean = (AdTypeBean) o;
                if (adTypeBean != null) {
                    if ("1".equals(adTypeBean.getIsStatus())) {
                        Log.i("yxp","广告");
                        showAD4();

                    } else if ("2".equals(adTypeBean.getIsStatus())) {
                        Log.i("yxp","原生");
                        Glide.with(StarActivity.this).load(adTypeBean.getLitpic()).into(ivSplashHolder);
                        downUrl = adTypeBean.getLinkurl();
                        ivSkipView.setVisibility(View.VISIBLE);
                        // Counts 3000 ms in 1000 ms steps. Integer division floors, so a tick at
                        // 2999 ms shows 2. onFinish opens MainActivity unless the skip button has
                        // cancelled the timer first.
                        timer = new CountDownTimer(3000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                ivSkipView.setText(String.format(SKIP_TEXT, millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                onNext();
                            }
                        }.start();
                    } else {
                        onNext();
                    }
                } else {
                    onNext();
                }
            }

            @Override
            public void onFailure(String fail) {
                Log.i("yxp", fail);
                onNext();

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {

    }


    /**
     * Builds the SplashAD with this activity as listener, the splash container for the ad,
     * ivSkipView as the skip view and a fetch delay of 0.
     */
    private void fetchSplashAD() {

        Log.i("yxp","广点通");
        String appid = "YOUR_GDT_APP_ID";
        String posId = "YOUR_GDT_POS_ID";
        fetchSplashAD(this, ivSplashContainer, ivSkipView, appid, posId, this, 0);


    }

    /**
     * Keeps the instance in splashAD; its results arrive through the SplashADListener methods
     * below.
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        splashAD = new SplashAD(activity, adContainer, skipContainer, appId, posId, listener, fetchDelay);
    }


    @Override
    public void onADPresent() {

        // Once the ad is on screen, the skip view appears and the holder image is hidden.
        ivSkipView.setVisibility(View.VISIBLE);
        ivSplashHolder.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds instead of flooring: 2600 ms left shows 3 and 2400 ms shows 2.
        ivSkipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADDismissed() {
        // Goes through next() rather than onNext(), so a dismissal while paused is held until
        // onResume.
        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e("yxp", adError.getErrorMsg());

        // Keeps the holder image on screen for 2000 ms after a failed fetch before opening
        // MainActivity.
        ivSplashHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                StarActivity.this.startActivity(new Intent(StarActivity.this, MainActivity.class));
                StarActivity.this.finish();
            }
        }, 2000);

    }

    /**
     * Unconditional exit used by the countdown, the skip button, the consent button and the
     * getData fallbacks; unlike next() it ignores canJump.
     */
    private void onNext() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * A call while canJump is false only arms it, and the jump happens on the next call. Example:
     * a click on the ad pauses the activity (canJump false), the dismissal then sets canJump true,
     * and onResume sees true and calls next, which opens MainActivity.
     */
    private void next() {
        if (canJump) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that an ad dismissal during the pause is held back.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here means a dismissal came in while paused, so the jump is finished now. Setting
        // true afterwards lets a later dismissal leave at once.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After consent, back and home key events are consumed so the splash cannot be left early;
        // on the first run they behave normally.
        if (!isFirst && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and click handlers through StarActivity_ViewBinding.
        ButterKnife.bind(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects the three permissions not yet granted. If none are missing, getData runs now;
        // otherwise the result callback runs it.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() == 0) {
            if (!isFirst) {
                getData();
            }
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code, which onRequestPermissionsResult does not check.
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues whatever the grant results are, so denied permissions do not block startup. On
        // the first run nothing happens here, and the consent button moves on instead.
        if (!isFirst) {
            getData();
        }
    }


    @OnClick({R.id.info_protect_check, R.id.iv_skip_view, R.id.iv_splash_holder, R.id.info_protect_tv, R.id.info_protect_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.info_protect_check:
                // Toggles isCheck and swaps the checkbox icon to match.
                if (isCheck) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.hogm_wxkxz_ic);
                    infoProtectCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isCheck = false;
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.hogm_xzbai_ic);
                    infoProtectCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isCheck = true;

                }
                break;
            case R.id.info_protect_tv:
                startActivity(new Intent(this, InfoProtectActivity.class));
                break;
            case R.id.info_protect_btn:
                // Consent is required before first=false is stored; after that, later launches
                // skip the panel and load a splash.
                if(!isCheck){
                    Helper.showToast("您还未同意个人信息保护条款");
                    return;
                }
                SpfUtil.getInstance().putBoolean("first", false);
                onNext();
                break;
            case R.id.iv_skip_view:
                // 跳过时停止倒计时，避免倒计时结束后再次进入主页
                if (timer != null) {
                    timer.cancel();
                }
                onNext();
                break;
            case R.id.iv_splash_holder:
                // Downloads the APK from downUrl to Constant.APK_SAVE_PATH in the background.
                if (!TextUtils.isEmpty(downUrl)) {
                    InstallUtils.with(this)
                            //下载地址
                            .setApkUrl(downUrl)
                            //下载保存的文件的完整路径
                            .setApkPath(Constant.APK_SAVE_PATH)
                            .setCallBack(new InstallUtils.DownloadCallBack() {

                                @Override
                                public void onStart() {
                                    Toast.makeText(StarActivity.this, "后台下载中...", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete(String path) {
                                    // Installs only when the install-permission check grants; on
                                    // denial the downloaded file is left in place.
                                    InstallUtils.checkInstallPermission(StarActivity.this, new InstallUtils.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            Helper.installAPK(Constant.APK_SAVE_PATH);
                                        }

                                        @Override
                                        public void onDenied() {
                                        }
                                    });
                                }

                                @Override
                                public void onLoading(long total, long current) {
                                    Log.i("yxp", "下载中");
                                }

                                @Override
                                public void onFail(Exception e) {
                                    Log.i("yxp", "下载失败：" + e);
                                }

                                @Override
                                public void cancle() {
                                }
                            })
                            //开始下载
                            .startDownload();
                }
                break;
        }
    }
    /**
     * Loads the QUAD splash into the splash container and leaves for MainActivity when it is
     * dismissed.
     */
    private void showAD4() {
        new QuadSplashAd(this);
        QUAD.getSplashAdLoader(this, "YOUR_QUAD_AD_ID", new QuadSplashAdLoadListener() {
            @Override
            public void onAdReady(QuadSplashAd quadSplashAd) {
                Log.i("yxp", "onAdReady");
                // Removing the view first avoids the IllegalStateException that addView throws
                // when the view already has this container as its parent.
                ivSplashContainer.removeView(quadSplashAd);
                ivSplashContainer.addView(quadSplashAd);
            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdDismissed() {
                Log.i("yxp", "onAdDismissed");
                //广告关闭后进入主页
                StarActivity.this.startActivity(new Intent(StarActivity.this, MainActivity.class));
                StarActivity.this.finish();
            }

            @Override
            public void onAdFailed(int errcode, String msg) {
                Log.i("yxpStar", errcode + msg);
                //加载失败后改用广点通开屏广告
                fetchSplashAD();
            }
        }).loadAds();
    }
}
