/*
 * Binds MainActivity's fourteen views to its fields and connects the four bottom-bar tab layouts
 * to onViewClicked. The constructor finds each id under the source view, checks its type and
 * stores it on the activity. The tab layouts are also kept here, each with a debouncing click
 * listener, so that unbind can detach them. unbind clears every field it set and may be called
 * only once.
 */
package com.velmedex.project.mvp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmedex.project.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null here marks the binding as cleared.
     */
    private MainActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View homeBtnBarLlView;
    private View classBtnBarLlView;
    private View myBtnBarLlView;
    private View recommendBtnBarLlView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Looks views up under the window's decor view, so the layout must already be in place or
        // the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class;
        // the quoted text names the field in that message.
        target.fragmentHome = Utils.findRequiredViewAsType(source, R.id.fragment_home, "field 'fragmentHome'", RelativeLayout.class);
        target.homeBtnBarIv = Utils.findRequiredViewAsType(source, R.id.home_btn_bar_iv, "field 'homeBtnBarIv'", ImageView.class);
        target.homeBtnBarTv = Utils.findRequiredViewAsType(source, R.id.home_btn_bar_tv, "field 'homeBtnBarTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.home_btn_bar_ll, "field 'homeBtnBarLl' and method 'onViewClicked'");
        target.homeBtnBarLl = Utils.castView(view, R.id.home_btn_bar_ll, "field 'homeBtnBarLl'", LinearLayout.class);
        homeBtnBarLlView = view;
        // The listener forwards the clicked view to onViewClicked, which picks the tab by its id;
        // debouncing ignores clicks that follow each other too closely.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.classBtnBarIv = Utils.findRequiredViewAsType(source, R.id.class_btn_bar_iv, "field 'classBtnBarIv'", ImageView.class);
        target.classBtnBarTv = Utils.findRequiredViewAsType(source, R.id.class_btn_bar_tv, "field 'classBtnBarTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.class_btn_bar_ll, "field 'classBtnBarLl' and method 'onViewClicked'");
        target.classBtnBarLl = Utils.castView(view, R.id.class_btn_bar_ll, "field 'classBtnBarLl'", LinearLayout.class);
        classBtnBarLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.myBtnBarIv = Utils.findRequiredViewAsType(source, R.id.my_btn_bar_iv, "field 'myBtnBarIv'", ImageView.class);
        target.myBtnBarTv = Utils.findRequiredViewAsType(source, R.id.my_btn_bar_tv, "field 'myBtnBarTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.my_btn_bar_ll, "field 'myBtnBarLl' and method 'onViewClicked'");
        target.myBtnBarLl = Utils.castView(view, R.id.my_btn_bar_ll, "field 'myBtnBarLl'", LinearLayout.class);
        myBtnBarLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.recommendBtnBarIv = Utils.findRequiredViewAsType(source, R.id.recommend_btn_bar_iv, "field 'recommendBtnBarIv'", ImageView.class);
        target.recommendBtnBarTv = Utils.findRequiredViewAsType(source, R.id.recommend_btn_bar_tv, "field 'recommendBtnBarTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.recommend_btn_bar_ll, "field 'recommendBtnBarLl' and method 'onViewClicked'");
        target.recommendBtnBarLl = Utils.castView(view, R.id.recommend_btn_bar_ll, "field 'recommendBtnBarLl'", LinearLayout.class);
        recommendBtnBarLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // btnMsg gets no listener here because it is not in the @OnClick list; MainActivity only
        // sets its visibility and badge.
        target.btnMsg = Utils.findRequiredViewAsType(source, R.id.btn_msg, "field 'btnMsg'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // The first unbind nulls target, so a repeated call fails here instead of touching cleared
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the activity's view fields are unusable until a new binding is
        // made.
        target.fragmentHome = null;
        target.homeBtnBarIv = null;
        target.homeBtnBarTv = null;
        target.homeBtnBarLl = null;
        target.classBtnBarIv = null;
        target.classBtnBarTv = null;
        target.classBtnBarLl = null;
        target.myBtnBarIv = null;
        target.myBtnBarTv = null;
        target.myBtnBarLl = null;
        target.recommendBtnBarIv = null;
        target.recommendBtnBarTv = null;
        target.recommendBtnBarLl = null;
        target.btnMsg = null;

        // Detaching the listeners removes their hold on the activity, which each anonymous
        // listener captures as target.
        homeBtnBarLlView.setOnClickListener(null);
        homeBtnBarLlView = null;
        classBtnBarLlView.setOnClickListener(null);
        classBtnBarLlView = null;
        myBtnBarLlView.setOnClickListener(null);
        myBtnBarLlView = null;
        recommendBtnBarLlView.setOnClickListener(null);
        recommendBtnBarLlView = null;
    }
}
