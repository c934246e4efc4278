// Stand-in for the reading SDK's IHandlerCallback (a native function's result going back to the page).
package com.netease.readwap;

public interface IHandlerCallback {

    void onCallback(String result);
}
