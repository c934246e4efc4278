/*
 * Contract the main screen implements so that MainPresenter can switch among the four tab
 * fragments.
 */
package com.velmedex.project.mvp.view;

public interface MainView {
    void initTitle();

    void gotoActivity(Class<?> activity, boolean finish);

    void showHomeFragment();

    void showClassFragment();

    void showMyFragment();

    void showRecommendFragment();
}
