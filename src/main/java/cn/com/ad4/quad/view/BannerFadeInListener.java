/*
 * Animation listener that makes the banner container visible when the web view's fade-in starts;
 * repeat, end and cancel are ignored.
 */
package cn.com.ad4.quad.view;

import android.animation.Animator;
import android.view.View;

final class BannerFadeInListener implements Animator.AnimatorListener {
   private BannerWebViewClient parent;
   BannerFadeInListener(BannerWebViewClient parent){
        this.parent = parent ;
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        // Runs at the start of the fade, so the fade plays with the banner already on screen.
        parent.banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {

    }

    @Override
    public void onAnimationEnd(Animator arg0) {

    }

    @Override
    public void onAnimationCancel(Animator arg0) {

    }
}
