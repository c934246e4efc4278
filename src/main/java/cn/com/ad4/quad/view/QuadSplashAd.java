/*
 * A full-screen splash built on the banner view. When the ad is ready, it fills its parent,
 * overlays a countdown in the top-right corner, and forwards onAdReady. The countdown starts on
 * the first show and pauses on a click. Finishing the countdown or tapping it both lead to
 * dismiss, which removes the view and calls onAdDismissed once.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;

/**
 * 开屏：全屏的广告，倒计时结束或点击跳过后关闭
 */
public class QuadSplashAd extends QuadBannerAd implements CountdownTextView.CountdownListener {
    /**
     * Kept in a field because dismiss() runs outside onCreate and needs the app's listener.
     */
    private QuadSplashAdLoadListener splashListener;
    private CountdownTextView countdown;
    /**
     * Makes only the first onAdShowed start the countdown.
     */
    private boolean started = false;
    /**
     * Both a tap on the countdown and the countdown finishing call dismiss; this flag keeps
     * onAdDismissed to a single call.
     */
    private boolean dismissed = false;

    public QuadSplashAd(Activity context) {
        super(context);
    }

    public void onCreate(Boolean isTest, String token100, String gdt_id, String appkey, String placementId, float lat, float lon, int adNumber, final QuadSplashAdLoadListener listener) {
        splashListener = listener;
        super.onCreate(isTest, token100, gdt_id, appkey, placementId, lat, lon, adNumber, new QuadBannerAdLoadListener() {
            @Override
            public void onAdReady(QuadBannerAd ad) {
                setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                countdown = new CountdownTextView(activity);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(ALIGN_PARENT_TOP);
                lp.addRule(ALIGN_PARENT_RIGHT);
                // The margins and the padding below are raw pixel values, so their size on screen
                // varies with screen density.
                lp.setMargins(0, 20, 20, 0);
                countdown.setTextColor(Color.WHITE);
                countdown.setBackgroundColor(0x95999999);
                countdown.setPadding(10, 6, 10, 6);
                countdown.setCountdownListener(QuadSplashAd.this);
                countdown.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the countdown skips the ad at once.
                        dismiss();
                    }
                });
                addView(countdown, lp);
                // The countdown is added before onAdReady, so the view the app receives is
                // complete.
                listener.onAdReady(QuadSplashAd.this);
            }

            @Override
            public void onAdShowed() {
                listener.onAdShowed();
                if (!started) {
                    started = true;
                    countdown.start();
                }
            }

            @Override
            public void onAdClick() {
                // The countdown pauses here; nothing in this class resumes it.
                countdown.pause();
                listener.onAdClick();
            }

            @Override
            public void onAdFailed(int errcode, String msg) {
                listener.onAdFailed(errcode, msg);
            }
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            countdown.stop();
            // The view removes itself only when its parent is a ViewGroup; otherwise onAdDismissed
            // still fires and the app must remove it.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            splashListener.onAdDismissed();
        }
    }

    @Override
    public void onCountDownStart() {
    }

    @Override
    public void onCountDownLoading(int second) {
    }

    @Override
    public void onCountDownFinish() {
        dismiss();
    }
}
