/*
 * Base for simple screens. onCreate sets the layout, and onPostCreate, which runs after the
 * subclass's onCreate, calls initView and then initData. It also provides the receiver
 * registration that BaseMvpActivity reuses.
 */
package com.velmedex.project.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * activity 基类: 设置布局; 子类在 onCreate 中绑定控件后执行 initView 和 initData
 */
public abstract class BaseSimpleActivity extends FragmentActivity {
    protected abstract int getResourceId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void getBroadcast(Context context, Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts from other apps don't
     * reach it. The receiver is returned so callers can keep it for unregistering.
     */
    static BroadcastReceiver register(Context context, String action, BroadcastReceiver receiver) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        return receiver;
    }
}
