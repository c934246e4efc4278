/*
 * Wires LiulanActivity's views to its fields and to its click handler. Both constructors look up
 * each view by id under a source view, which is the window's decor view by default, and store it
 * in the activity's field. The three clickable views get a debouncing click listener, and all of
 * them lead to the single onViewClicked method. Those views are also kept here so unbind can
 * detach their listeners; unbind may be called only once per instance.
 */
package com.velmedex.project.mvp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmedex.project.R;

public class LiulanActivity_ViewBinding implements Unbinder {
    private LiulanActivity target;

    private View topBackIvView;
    private View topRightTvView;
    private View liulanBtnView;

    @UiThread
    public LiulanActivity_ViewBinding(LiulanActivity target) {
        // Uses the activity's decor view as the root for every lookup, so the content view must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LiulanActivity_ViewBinding(final LiulanActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent; the quoted text names the field and the
        // method in that error message.
        view = Utils.findRequiredView(source, R.id.top_back_iv, "field 'topBackIv' and method 'onViewClicked'");
        target.topBackIv = Utils.castView(view, R.id.top_back_iv, "field 'topBackIv'", ImageView.class);
        topBackIvView = view;
        // All three listeners forward to the same onViewClicked, so that method has to tell the
        // views apart by their id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.topTitleTv = Utils.findRequiredViewAsType(source, R.id.top_title_tv, "field 'topTitleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.top_right_tv, "field 'topRightTv' and method 'onViewClicked'");
        target.topRightTv = Utils.castView(view, R.id.top_right_tv, "field 'topRightTv'", TextView.class);
        topRightTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.liulan_btn, "field 'liulanBtn' and method 'onViewClicked'");
        target.liulanBtn = Utils.castView(view, R.id.liulan_btn, "field 'liulanBtn'", TextView.class);
        liulanBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.liulanLy = Utils.findRequiredViewAsType(source, R.id.liulan_ly, "field 'liulanLy'", LinearLayout.class);
        target.liulanListView = Utils.findRequiredViewAsType(source, R.id.liulan_listView, "field 'liulanListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiulanActivity target = this.target;
        // The first unbind nulls target, so a second call fails here instead of touching fields
        // that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBackIv = null;
        target.topTitleTv = null;
        target.topRightTv = null;
        target.liulanBtn = null;
        target.liulanLy = null;
        target.liulanListView = null;

        // Each anonymous listener captures the activity as target, so removing the listeners stops
        // the views from holding references back to it.
        topBackIvView.setOnClickListener(null);
        topBackIvView = null;
        topRightTvView.setOnClickListener(null);
        topRightTvView = null;
        liulanBtnView.setOnClickListener(null);
        liulanBtnView = null;
    }
}
