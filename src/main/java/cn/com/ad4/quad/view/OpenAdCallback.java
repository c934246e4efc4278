/*
 * Folds AdListener's two results into one result call. It passes the success flag and "browser" or
 * "deeplink" to say which one happened.
 */
package cn.com.ad4.quad.view;

import cn.com.ad4.quad.listener.AdListener;

abstract class OpenAdCallback extends AdListener {
    public abstract void result(Object obj, String s);

    @Override
    public void onBrowserResult(Boolean success) {
        result(success, "browser");
    }

    @Override
    public void onDeeplinkResult(Boolean success) {
        result(success, "deeplink");
    }
}
