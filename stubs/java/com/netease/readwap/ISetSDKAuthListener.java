// Stand-in for the reading SDK's ISetSDKAuthListener (handed to the app with a login request).
package com.netease.readwap;

public interface ISetSDKAuthListener {
}
