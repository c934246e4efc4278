// Stand-in for the reading SDK's ReadWebView: the reading page in a WebView with a JavaScript bridge "ReadWap".
package com.netease.readwap.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.readwap.IHandlerCallback;
import com.netease.readwap.IReadWapCallback;
import com.netease.readwap.IRegisterNativeFunctionCallback;
import com.netease.readwap.ISetSDKAuthListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ReadWebView extends WebView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, IRegisterNativeFunctionCallback> functions = new HashMap<>();
    private IReadWapCallback readWapCallback;

    public ReadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "ReadWap");
    }

    public void setReadWapCallback(IReadWapCallback callback) {
        readWapCallback = callback;
    }

    public void registerNativeFunction(String name, IRegisterNativeFunctionCallback callback) {
        functions.put(name, callback);
    }

    public void startLoad(String url, String channel, String token) {
        loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("channel", channel)
                .appendQueryParameter("token", token).build().toString());
    }

    public class Bridge {

        @JavascriptInterface
        public void saveSDKAuth(final String token) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    readWapCallback.saveSDKAuth(token);
                }
            });
        }

        @JavascriptInterface
        public void doLogin() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    readWapCallback.doLogin(new ISetSDKAuthListener() {
                    });
                }
            });
        }

        /** Calls the native function name; its result goes to the page's function jsCallback. */
        @JavascriptInterface
        public void callNative(final String name, final String data, final String jsCallback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IRegisterNativeFunctionCallback function = functions.get(name);
                    if (function == null) {
                        return;
                    }
                    function.onHandle(name, data, new IHandlerCallback() {
                        @Override
                        public void onCallback(final String result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    evaluateJavascript(jsCallback + "(" + (result == null ? "null" : JSONObject.quote(result)) + ")", null);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
