/*
 * Forwards tab switches straight to the attached MainView; each call needs attachView first, since
 * getView() is dereferenced without a null check.
 */
package com.velmedex.project.mvp.presenter;

import com.velmedex.project.mvp.view.MainView;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * 默认打开首页
     */
    public void initData() {
        showHomeFragment();
    }

    public void showHomeFragment() {
        getView().showHomeFragment();
    }

    public void showClassFragment() {
        getView().showClassFragment();
    }

    public void showMyFragment() {
        getView().showMyFragment();
    }

    public void showRecommendFragment() {
        getView().showRecommendFragment();
    }
}
