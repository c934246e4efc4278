/*
 * Browser and deep-link result callbacks. onBrowserClosed and onDeepLinkOpened forward to the two
 * abstract methods, so subclasses implement only those.
 */
package cn.com.ad4.quad.listener;

public abstract class AdListener {
    public abstract void onBrowserResult(Boolean success);

    public abstract void onDeeplinkResult(Boolean success);

    public void onBrowserClosed(Boolean success) {
        onBrowserResult(success);
    }

    public void onDeepLinkOpened(Boolean success) {
        onDeeplinkResult(success);
    }
}
