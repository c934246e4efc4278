/*
 * Stand-in for the ad server the ad SDK (cn.com.ad4) asks for ads, under /quad/:
 * ads?pid=P&s=N answers {"code":200,"ads":[up to N ads of placement P]} from quad_ads.json, or
 * {"code":204} when P has no ads; report/... records the hit (HITS) for the reports the SDK sends;
 * download?... answers {"data":{"dstlink","clickid"}}; files/app.apk is a tiny APK (quad_app.apk, package com.velmedex.quaddemo), files/quad_ad.png the
 * ads' picture; landing is the landing page. "{base}" in the data is this server's address.
 */
package com.velmedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdStub {
    /** reported URLs (path and query after /quad/report/), in order of arrival */
    public static final List<String> HITS = Collections.synchronizedList(new ArrayList<String>());

    private AdStub() {
    }

    static void register(HttpServer server) {
        server.createContext("/quad/", AdStub::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/quad/".length());
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = params(query);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.equals("ads")) {
                JSONArray all = new JSONObject(read("quad_ads.json")).optJSONArray(String.valueOf(params.get("pid")));
                int count = params.containsKey("s") ? Integer.parseInt(params.get("s")) : 1;
                JSONArray ads = new JSONArray();
                for (int i = 0; all != null && i < all.length() && i < count; i++) {
                    ads.put(new JSONObject(all.getJSONObject(i).toString().replace("{base}", base)));
                }
                send(ex, 200, "application/json", (ads.length() > 0 ? new JSONObject().put("code", 200).put("ads", ads)
                        : new JSONObject().put("code", 204).put("msg", "no ad")).toString().getBytes("UTF-8"));
            } else if (path.startsWith("report/")) {
                HITS.add(path.substring("report/".length()) + (query == null ? "" : "?" + query));
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.equals("download")) {
                String data = new JSONObject().put("dstlink", base + "quad/files/app.apk").put("clickid", "ck-" + params.get("ad")).toString();
                send(ex, 200, "application/json", ("{\"data\":" + data + "}").getBytes("UTF-8"));
            } else if (path.equals("files/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", bytes("quad_app.apk"));
            } else if (path.equals("files/quad_ad.png")) {
                send(ex, 200, "image/png", bytes("quad_ad.png"));
            } else if (path.equals("landing")) {
                send(ex, 200, "text/html", ("<html><head><title>" + params.get("ad") + "</title></head><body></body></html>").getBytes("UTF-8"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(String name) throws IOException {
        return new String(bytes(name), "UTF-8");
    }

    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = AdStub.class.getClassLoader().getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
