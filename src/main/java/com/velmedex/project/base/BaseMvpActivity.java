/*
 * Base for screens whose presenter comes from a loader. onCreate asks LoaderManager for loader 0,
 * and subclasses supply it in onCreateLoader. The first presenter delivered is attached, and then
 * the screen is set up. Receivers added with addAction are remembered, so onDestroy can unregister
 * them and detach the view.
 */
package com.velmedex.project.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.velmedex.project.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * MVP activity 基类: presenter 由 LoaderManager 通过 onCreateLoader 提供, 绑定 view 后执行 initView 和 addOnClickListener
 */
public abstract class BaseMvpActivity<P extends BasePresenter<V>, V> extends FragmentActivity implements LoaderManager.LoaderCallbacks<P> {
    protected P presenter;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    protected abstract int getResourcesId();

    protected abstract void initView();

    protected abstract void addOnClickListener();

    protected abstract void getBroadcast(Context context, Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourcesId());
        // initLoader reuses an existing loader 0, so a presenter it holds is delivered again after
        // the activity is recreated.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<P> loader, P data) {
        // The guard makes initView and addOnClickListener run once per activity, even if the
        // loader delivers again.
        if (presenter == null) {
            presenter = data;
            presenter.attachView((V) this);
            initView();
            addOnClickListener();
        }
    }

    @Override
    public void onLoaderReset(Loader<P> loader) {
        // Only the reference is dropped here; detachView is not called.
        presenter = null;
    }

    protected void addAction(String action) {
        receivers.add(BaseSimpleActivity.register(this, action, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getBroadcast(context, intent);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Every receiver registered through addAction is unregistered before the list is cleared.
        for (BroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
        receivers.clear();
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
