/*
 * Small rounded label that overlays a target view. Nothing changes in the layout until the first
 * show(). At that point attach() swaps the target for a FrameLayout at the same index with the
 * same layout params, puts the target inside it to fill the frame, and stacks the badge on top.
 * Position and margins are read only during attach, so set them before the first show.
 */
package com.velmedex.project.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把目标view包进一个FrameLayout，角标TextView叠在它上面；位置 2 为右上
 */
public class BadgeView extends TextView {
    private View target;
    private int badgePosition = 2;
    private int horizontalMargin;
    private int verticalMargin;
    private GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        background.setCornerRadius(100);
        setBackground(background);
        setGravity(Gravity.CENTER);
        // 4 dp converted to pixels for the screen density, e.g. 8 px at density 2.0; only the left
        // and right sides get padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setVisibility(GONE);
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    public void show() {
        // A null parent means attach() has not run yet; afterwards the badge lives in the
        // container, so repeated show() calls never wrap the target again, and hide() only changes
        // visibility.
        if (getParent() == null) {
            attach();
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void attach() {
        // Precondition: the target must already have a ViewGroup parent, otherwise the cast or
        // indexOfChild fails.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        // Index and params are read before removeView so the container takes the target's exact
        // slot and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only position 2 sets gravity and margins; any other value leaves the badge at the
        // FrameLayout's default top-left with no margin.
        if (badgePosition == 2) {
            badgeParams.gravity = Gravity.RIGHT | Gravity.TOP;
            badgeParams.setMargins(0, verticalMargin, horizontalMargin, 0);
        }
        container.addView(this, badgeParams);
    }
}
