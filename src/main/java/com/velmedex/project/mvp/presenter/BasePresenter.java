/*
 * Holds one view reference between attachView and detachView; getView returns null before
 * attaching and after detaching.
 */
package com.velmedex.project.mvp.presenter;

/**
 * presenter 基类, 持有所绑定的 view
 */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
