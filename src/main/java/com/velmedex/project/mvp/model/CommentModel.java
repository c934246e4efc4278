/*
 * Network layer for the category and recipe endpoints. Each public method builds a relative path
 * with URL-encoded query values and a Gson Type, then hands both to get(). get() performs a
 * blocking GET on a cached thread pool, parses the UTF-8 body into that Type and posts the result
 * to the main thread. Callers therefore cast the Object in onSuccess to the BasesBean type that
 * matches the method they called. Any exception, including a non-200 HTTP status or an empty body,
 * becomes onFailure with one fixed message.
 */
package com.velmedex.project.mvp.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmedex.project.base.BasesBean;
import com.velmedex.project.bean.CategoryBean;
import com.velmedex.project.bean.RecipeListBean;
import com.velmedex.project.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分类与菜谱接口: 子线程请求, Gson 解析为 BasesBean, 主线程回调
 */
public class CommentModel {
    private static final CommentModel instance = new CommentModel();
    /**
     * Cached pool: threads are created on demand and reused, and requests are neither queued nor
     * limited in number.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static CommentModel getInstant() {
        return instance;
    }

    public void getCategoryList(CallBack callBack) {
        get("api/category", new TypeToken<BasesBean<List<CategoryBean>>>() {
        }.getType(), callBack);
    }

    public void getCategoryListTag(String id, CallBack callBack) {
        get("api/category/tags?id=" + encode(id), new TypeToken<BasesBean<List<CategoryBean.NextListBeanX>>>() {
        }.getType(), callBack);
    }

    /**
     * tags_id, orderby and keyword pass through encode, so null or empty values become empty
     * parameters; page is sent as a plain number.
     */
    public void getRecipeList(int page, String tags_id, String orderby, String keyword, CallBack callBack) {
        get("api/recipes?page=" + page + "&tags_id=" + encode(tags_id) + "&orderby=" + encode(orderby) + "&keyword=" + encode(keyword),
                new TypeToken<BasesBean<List<RecipeListBean>>>() {
                }.getType(), callBack);
    }

    public void getRecipeDetail(String id, CallBack callBack) {
        get("api/recipe?id=" + encode(id), new TypeToken<BasesBean<RecipeListBean>>() {
        }.getType(), callBack);
    }

    /**
     * GET Constant.BASE_URL + path; 成功时回调 BasesBean (isSuccess 为 code == 200), 网络或解析失败时回调 onFailure
     */
    static void get(final String path, final Type type, final CallBack callBack) {
        // BASE_URL already ends with '/', so paths are written without a leading slash.
        final String url = Constant.BASE_URL + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A handler on the main looper makes both callbacks run on the UI thread,
                // whichever worker thread made the request.
                Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // Gson gives null for an empty body, and that case is sent down the failure
                    // path.
                    final BasesBean<?> bean = new Gson().fromJson(request(url), type);
                    if (bean == null) {
                        throw new IOException("empty response");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isSuccess is true only for an application code of 200; the HTTP
                            // status was already required to be 200 by request().
                            callBack.onSuccess(bean, bean.getCode() == 200, bean.getMsg());
                        }
                    });
                } catch (Exception e) {
                    // The log keeps the URL and the exception, while the callback receives only a
                    // fixed message.
                    Log.w("CommentModel", url, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure("网络请求失败");
                        }
                    });
                }
            }
        });
    }

    private static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 10 s for each wait on a read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, even another 2xx, is thrown as an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks; n is the count actually read, so only that many bytes are
            // copied.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 regardless of any charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Null becomes an empty string before encoding; UTF-8 is always supported in Java, so the
     * checked exception is wrapped rather than declared.
     */
    private static String encode(String value) {
        try {
            // Form encoding, e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
