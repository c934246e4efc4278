/*
 * Result listener for model requests: o carries the parsed object and isSuccess reflects its
 * response code.
 */
package com.velmedex.project.mvp.model;

/**
 * 接口请求结果, 在主线程回调
 */
public interface CallBack {
    void onSuccess(Object o, boolean isSuccess, String msg);

    void onFailure(String msg);
}
