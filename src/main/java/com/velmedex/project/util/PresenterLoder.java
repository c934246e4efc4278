/*
 * Holds one presenter inside a support Loader. The first start builds it through the given
 * factory, and every later start delivers that same instance. A reset detaches the presenter's
 * view and drops it, so the next start builds a fresh one from the factory.
 */
package com.velmedex.project.util;

import android.content.Context;
import android.support.v4.content.Loader;

import com.velmedex.project.mvp.presenter.BasePresenter;

/**
 * 由 LoaderManager 保存的 presenter, 在 activity 重建后仍是同一个
 */
public class PresenterLoder<T extends BasePresenter> extends Loader<T> {
    private final PresenterFactory<T> factory;
    private T presenter;

    public PresenterLoder(Context context, PresenterFactory<T> factory) {
        super(context);
        this.factory = factory;
    }

    @Override
    protected void onStartLoading() {
        if (presenter == null) {
            presenter = factory.create();
        }
        deliverResult(presenter);
    }

    @Override
    protected void onReset() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}
