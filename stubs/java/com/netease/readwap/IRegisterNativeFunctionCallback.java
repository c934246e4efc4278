// Stand-in for the reading SDK's IRegisterNativeFunctionCallback (a native function the page calls).
package com.netease.readwap;

public interface IRegisterNativeFunctionCallback {

    void onHandle(String handlerName, String data, IHandlerCallback iHandlerCallback);
}
