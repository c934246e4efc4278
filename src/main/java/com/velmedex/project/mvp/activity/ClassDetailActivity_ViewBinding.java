/*
 * Connects ClassDetailActivity's view fields to the views in its layout, and routes clicks on the
 * back button and the three sort labels to onViewClicked. The constructor looks up each id under
 * the source view and fails with the quoted field name when a view is missing or has the wrong
 * type. It also keeps the four clickable views so that unbind can detach their listeners. unbind
 * clears the target's fields and listeners and may run once; a second call throws
 * IllegalStateException.
 */
package com.velmedex.project.mvp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmedex.project.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class ClassDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null to mark the binding as cleared.
   */
  private ClassDetailActivity target;

  /**
   * The four clickable views are kept only so that unbind can remove their listeners.
   */
  private View topBackIvView;

  private View classDetailType1View;

  private View classDetailType2View;

  private View classDetailType3View;

  @UiThread
  public ClassDetailActivity_ViewBinding(ClassDetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClassDetailActivity_ViewBinding(final ClassDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.top_back_iv, "field 'topBackIv' and method 'onViewClicked'");
    target.topBackIv = Utils.castView(view, R.id.top_back_iv, "field 'topBackIv'", ImageView.class);
    topBackIvView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are found and cast in one step.
    target.topTitleTv = Utils.findRequiredViewAsType(source, R.id.top_title_tv, "field 'topTitleTv'", TextView.class);
    target.topRightTv = Utils.findRequiredViewAsType(source, R.id.top_right_tv, "field 'topRightTv'", TextView.class);
    target.classDetailList = Utils.findRequiredViewAsType(source, R.id.class_detail_list, "field 'classDetailList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.class_detail_type1, "field 'classDetailType1' and method 'onViewClicked'");
    target.classDetailType1 = Utils.castView(view, R.id.class_detail_type1, "field 'classDetailType1'", TextView.class);
    classDetailType1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.class_detail_type2, "field 'classDetailType2' and method 'onViewClicked'");
    target.classDetailType2 = Utils.castView(view, R.id.class_detail_type2, "field 'classDetailType2'", TextView.class);
    classDetailType2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.class_detail_type3, "field 'classDetailType3' and method 'onViewClicked'");
    target.classDetailType3 = Utils.castView(view, R.id.class_detail_type3, "field 'classDetailType3'", TextView.class);
    classDetailType3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.classDetailRefresh = Utils.findRequiredViewAsType(source, R.id.class_detail_refresh, "field 'classDetailRefresh'", SwipeMenuRecyclerView.class);
    target.classDetailRefreshLy = Utils.findRequiredViewAsType(source, R.id.class_detail_refresh_ly, "field 'classDetailRefreshLy'", SwipeRefreshLayout.class);
    target.classDetailNull = Utils.findRequiredViewAsType(source, R.id.class_detail_null, "field 'classDetailNull'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBackIv = null;
    target.topTitleTv = null;
    target.topRightTv = null;
    target.classDetailList = null;
    target.classDetailType1 = null;
    target.classDetailType2 = null;
    target.classDetailType3 = null;
    target.classDetailRefresh = null;
    target.classDetailRefreshLy = null;
    target.classDetailNull = null;

    // Listener removal uses the kept views, because the target's fields have already been cleared.
    topBackIvView.setOnClickListener(null);
    topBackIvView = null;
    classDetailType1View.setOnClickListener(null);
    classDetailType1View = null;
    classDetailType2View.setOnClickListener(null);
    classDetailType2View = null;
    classDetailType3View.setOnClickListener(null);
    classDetailType3View = null;
  }
}
