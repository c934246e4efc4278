/*
 * Shows a web reading page inside a ReadWebView and keeps its auth token across launches. initView
 * first loads the shared preferences, then registers the reading callback and the native-function
 * handler, and finally starts loading with the stored token, which is empty on the first run. When
 * the page reports a new token, saveSDKAuth writes it to the same preferences so the next load can
 * pass it. The back key walks back through the page history before leaving the activity.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.velmedex.project.R;
import com.velmedex.project.base.BaseSimpleActivity;
import com.velmedex.project.util.Constant;
import com.netease.readwap.IHandlerCallback;
import com.netease.readwap.IReadWapCallback;
import com.netease.readwap.IRegisterNativeFunctionCallback;
import com.netease.readwap.ISetSDKAuthListener;
import com.netease.readwap.view.ReadWebView;

public class ReadWapActivity extends BaseSimpleActivity {

    private static final String securityCode = "asdfkhlfkanfasupoqre";
    private static final String readwapChannel = "YOUR_CHANNEL_ID";
    SharedPreferences setting;

    private ReadWebView mReadWebView;

    /**
     * Convenience entry point that starts this activity from any Context.
     */
    public static void startReadWapActivity(Context from) {
        Intent intent = new Intent(from, ReadWapActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_read_wap;
    }

    @Override
    protected void initView() {
        mReadWebView = findViewById(R.id.readwebView);
        // Must be assigned before the callback below is registered, because saveSDKAuth writes
        // through it.
        setting = getSharedPreferences(Constant.SHARE_APP_TAG, MODE_PRIVATE);

        mReadWebView.setReadWapCallback(mReadWapCallback);
        // Both callback objects are field initializers, so they already exist when they are
        // registered here.
        mReadWebView.registerNativeFunction(securityCode, mRegisterNativeFunctionCallback);
        String authToken = setting.getString(Constant.SDKAuth, "");
        String url = "https://h5sdk.yuedu.163.com?_tdchannel=YOUR_CHANNEL_ID";
        mReadWebView.startLoad(url, readwapChannel, authToken);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {

    }


    // 阅读的回调接口用于实现登录功能
    private IReadWapCallback mReadWapCallback = new IReadWapCallback() {
        @Override
        public void doLogin(ISetSDKAuthListener iSetSDKAuthListener) {
        }

        @Override
        public void saveSDKAuth(String s) {
            //保存用户登录状态
            setting.edit().putString(Constant.SDKAuth, s).apply();
        }
    };

    private IRegisterNativeFunctionCallback mRegisterNativeFunctionCallback = new IRegisterNativeFunctionCallback() {

        @Override
        public void onHandle(String handlerName, String data, IHandlerCallback iHandlerCallback) {
            //处理H5调用的原生功能，并把结果回传给H5
            String result = handle(handlerName, data);
            // Whatever handle returns is passed back to the page through the handler callback.
            iHandlerCallback.onCallback(result);
        }
    };

    private String handle(String handlerName, String data) {
        if (handlerName.equals(securityCode)) {
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first moves through the web view's history; the default handling runs
            // only when there is no earlier page.
            if (mReadWebView.canGoBack()) {
                mReadWebView.goBack();

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
