package com.velmedex.project.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity 基类: 设置布局; 子类在 onCreate 中绑定控件后执行 initView 和 initData; addAction 注册的广播交给 getBroadcast
 */
public abstract class BaseSimpleActivity extends FragmentActivity {
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    protected abstract int getResouseId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void getBroadcast(Context context, Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResouseId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
    }

    protected void addAction(String action) {
        receivers.add(register(this, action, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getBroadcast(context, intent);
            }
        }));
    }

    static BroadcastReceiver register(Context context, String action, BroadcastReceiver receiver) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        return receiver;
    }

    @Override
    protected void onDestroy() {
        for (BroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
        receivers.clear();
        super.onDestroy();
    }
}
