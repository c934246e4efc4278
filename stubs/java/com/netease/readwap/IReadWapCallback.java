// Stand-in for the reading SDK's IReadWapCallback (the page asks for a login or hands back the user's token).
package com.netease.readwap;

public interface IReadWapCallback {

    void doLogin(ISetSDKAuthListener iSetSDKAuthListener);

    void saveSDKAuth(String s);
}
