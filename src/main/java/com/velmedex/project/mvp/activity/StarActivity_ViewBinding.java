/*
 * Connects StarActivity's annotated fields and click handler to views. The constructor looks each
 * id up under a root view and stores the result in the activity. For the five clickable ids it
 * also installs a listener that forwards to onViewClicked, and it keeps each of those views here
 * so unbind can detach the listener. unbind clears every bound field on the activity and then the
 * listeners, and works only once.
 */
package com.velmedex.project.mvp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmedex.project.R;

public class StarActivity_ViewBinding implements Unbinder {
  private StarActivity target;

  private View ivSplashHolderView;
  private View ivSkipViewView;
  private View infoProtectBtnView;
  private View infoProtectCheckView;
  private View infoProtectTvView;

  @UiThread
  public StarActivity_ViewBinding(StarActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StarActivity_ViewBinding(final StarActivity target, View source) {
    this.target = target;

    target.ivSplashContainer = Utils.findRequiredViewAsType(source, R.id.iv_splash_container, "field 'ivSplashContainer'", FrameLayout.class);
    View view;
    // findRequiredView throws if the id is absent, naming the field and method from this message,
    // so a layout that lacks any of these ids fails when bound.
    view = Utils.findRequiredView(source, R.id.iv_splash_holder, "field 'ivSplashHolder' and method 'onViewClicked'");
    target.ivSplashHolder = Utils.castView(view, R.id.iv_splash_holder, "field 'ivSplashHolder'", ImageView.class);
    ivSplashHolderView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled on the main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_skip_view, "field 'ivSkipView' and method 'onViewClicked'");
    target.ivSkipView = Utils.castView(view, R.id.iv_skip_view, "field 'ivSkipView'", TextView.class);
    ivSkipViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.projectName = Utils.findRequiredViewAsType(source, R.id.project_name, "field 'projectName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.info_protect_btn, "field 'infoProtectBtn' and method 'onViewClicked'");
    target.infoProtectBtn = Utils.castView(view, R.id.info_protect_btn, "field 'infoProtectBtn'", TextView.class);
    infoProtectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.info_protect_check, "field 'infoProtectCheck' and method 'onViewClicked'");
    target.infoProtectCheck = Utils.castView(view, R.id.info_protect_check, "field 'infoProtectCheck'", TextView.class);
    infoProtectCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.info_protect_tv, "field 'infoProtectTv' and method 'onViewClicked'");
    target.infoProtectTv = Utils.castView(view, R.id.info_protect_tv, "field 'infoProtectTv'", TextView.class);
    infoProtectTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.infoProtectLy = Utils.findRequiredViewAsType(source, R.id.info_protect_ly, "field 'infoProtectLy'", LinearLayout.class);
    target.downLy = Utils.findRequiredViewAsType(source, R.id.down_ly, "field 'downLy'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StarActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplashContainer = null;
    target.ivSplashHolder = null;
    target.ivSkipView = null;
    target.projectName = null;
    target.infoProtectBtn = null;
    target.infoProtectCheck = null;
    target.infoProtectTv = null;
    target.infoProtectLy = null;
    target.downLy = null;

    // Detaching the listeners stops the views from holding the activity through the anonymous
    // classes that capture target.
    ivSplashHolderView.setOnClickListener(null);
    ivSplashHolderView = null;
    ivSkipViewView.setOnClickListener(null);
    ivSkipViewView = null;
    infoProtectBtnView.setOnClickListener(null);
    infoProtectBtnView = null;
    infoProtectCheckView.setOnClickListener(null);
    infoProtectCheckView = null;
    infoProtectTvView.setOnClickListener(null);
    infoProtectTvView = null;
  }
}
