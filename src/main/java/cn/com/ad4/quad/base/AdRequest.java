/*
 * Fetches ads from the ad server and holds the HTTP and device helpers the ad classes share. An
 * AdRequest builds its query URL in the constructor, runs the GET on a new thread in execute, and
 * posts either the parsed JSON or an error to its listener on the main thread. The static helpers
 * fetch or ping URLs, read screen metrics and the WebView user agent, open a browser, and start a
 * download after the user confirms. Every network helper blocks until it finishes, so callers run
 * them off the main thread.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ad4.quad.listener.AdRequestListener;

public class AdRequest {
    /** the ad server's address */
    public static String BASE_URL = "http://127.0.0.1:8089/";

    private Activity activity;
    private String url;
    private String userAgent;
    private AdRequestListener listener;

    public AdRequest(Activity activity, Boolean isTest, String ua, String appkey, String pid, float lat, float lon, int adNumber, AdRequestListener listener) {
        this.activity = activity;
        this.userAgent = ua;
        this.listener = listener;
        // Example: appkey "k", pid "p", isTest true, adNumber 1 and lat and lon -1 give BASE_URL +
        // "quad/ads?appkey=k&pid=p&test=1&s=1&lat=-1.0&lon=-1.0". Only appkey and pid are
        // URL-encoded, and a null isTest counts as 0.
        url = BASE_URL + "quad/ads?appkey=" + encode(appkey) + "&pid=" + encode(pid) + "&test=" + (Boolean.TRUE.equals(isTest) ? 1 : 0)
                + "&s=" + adNumber + "&lat=" + lat + "&lon=" + lon;
    }

    /**
     * Each call starts one new thread and makes one request, and the listener gets exactly one
     * callback.
     */
    public void execute() {
        new Thread() {
            @Override
            public void run() {
                JSONObject json = null;
                String error;
                try {
                    // A body that is not a JSON object throws JSONException, so it reaches onError
                    // like a network failure.
                    json = new JSONObject(get(url, userAgent));
                    error = null;
                } catch (IOException | JSONException e) {
                    error = e.toString();
                }
                final JSONObject answer = json;
                final String message = error;
                // The result is posted to the main looper so that listeners may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            listener.onResponse(answer);
                        } else {
                            // Every failure here reports code -1, with the exception's text as the
                            // message.
                            listener.onError(-1, message);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * A null value is encoded as an empty string, so "null" never appears in the query.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Performs a blocking GET with 10-second connect and read timeouts. Any status other than 200
     * throws IOException("HTTP <code>"), and the body is decoded as UTF-8.
     */
    private static String get(String url, String ua) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (ua != null) {
            conn.setRequestProperty("User-Agent", ua);
        }
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Disconnecting in finally frees the connection on both the success path and the error
            // path.
            conn.disconnect();
        }
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getDensity(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Makes the request only for its side effect and discards the body; it blocks, so callers run
     * it on a worker thread.
     */
    public static void pingUrl(String url, String ua) {
        fetchUrlContent(url, ua);
    }

    /** the body of a GET, or "" when it fails */
    public static String fetchUrlContent(String url, String ua) {
        try {
            return get(url, ua);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    public static String getDownloadFileName(String url) {
        return URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the browser from a Context that is not an Activity.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** asks the user to confirm, then hands the download to the download service */
    public static void startDownload(final Activity activity, final JSONObject adData, final String ua, final String url, final String clickId) {
        // The dialog is built on the UI thread because callers such as QuadNativeAd's download
        // thread reach here from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("确定下载此应用？")
                        .setNegativeButton("取消", new NoopDialogClickListener())
                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DownloadServiceStarter(adData, new String[1], url, ua, clickId, activity).run();
                            }
                        })
                        .show();
            }
        });
    }
}
