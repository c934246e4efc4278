/*
 * Ad type lookup that reuses CommentModel.get and unwraps the envelope, so the caller's onSuccess
 * receives the AdTypeBean itself, or null when the recordset is null, while isSuccess and msg pass
 * through unchanged and failures are forwarded as is.
 */
package com.velmedex.project.mvp.model;

import com.google.gson.reflect.TypeToken;
import com.velmedex.project.base.BasesBean;
import com.velmedex.project.bean.AdTypeBean;

/**
 * 广告类型接口: 回调 AdTypeBean, 服务器没有该类型时为 null
 */
public class CommentModels {
    private static final CommentModels instance = new CommentModels();

    public static CommentModels getInstant() {
        return instance;
    }

    public void getAdType(String type, final CallBack callBack) {
        // type is appended without encode, and the wrapper callback runs on the main thread like
        // any callback from get().
        CommentModel.get("api/adtype?type=" + type, new TypeToken<BasesBean<AdTypeBean>>() {
        }.getType(), new CallBack() {
            @Override
            public void onSuccess(Object o, boolean isSuccess, String msg) {
                callBack.onSuccess(((BasesBean<?>) o).getRecordset(), isSuccess, msg);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
