/*
 * Stand-in for the app's API server: ad types, the category tree, recipes (filtered by tag and
 * keyword, sorted, 10 a page) and their files, answered from api.json in stubs/server/data.
 * Tests change the ad-type answers through {@link #setAdType}; each {@code register} restores the data file's.
 */
package com.velmedex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiStub {
    private static final JsonObject DATA = JsonParser.parseReader(new InputStreamReader(
            ApiStub.class.getResourceAsStream("/api.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    private static final Map<String, JsonObject> AD_TYPES = new ConcurrentHashMap<>();
    private static final int PAGE_SIZE = 10;

    private ApiStub() {
    }

    /** Makes {@code api/adtype?type=type} answer this ad, or null (no ad) when isStatus is null. */
    public static void setAdType(String type, String isStatus, String litpic, String linkurl) {
        if (isStatus == null) {
            AD_TYPES.remove(type);
            return;
        }
        JsonObject ad = new JsonObject();
        ad.addProperty("isStatus", isStatus);
        ad.addProperty("litpic", litpic);
        ad.addProperty("linkurl", linkurl);
        AD_TYPES.put(type, ad);
    }

    static void register(HttpServer server) {
        AD_TYPES.clear();
        for (Map.Entry<String, JsonElement> e : DATA.getAsJsonObject("adtype").entrySet()) {
            AD_TYPES.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        server.createContext("/api/", ApiStub::api);
        server.createContext("/files/", ApiStub::file);
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JsonElement recordset = null;
        switch (ex.getRequestURI().getPath()) {
            case "/api/adtype":
                recordset = absolute(AD_TYPES.get(q.get("type")), base);
                break;
            case "/api/category":
                recordset = DATA.get("category");
                break;
            case "/api/category/tags":
                recordset = new JsonArray();
                for (JsonElement c : DATA.getAsJsonArray("category")) {
                    if (c.getAsJsonObject().get("id").getAsString().equals(q.get("id"))) {
                        recordset = c.getAsJsonObject().get("nextlist");
                    }
                }
                break;
            case "/api/recipes":
                recordset = recipes(q, base);
                break;
            case "/api/recipe":
                for (JsonElement r : DATA.getAsJsonArray("recipes")) {
                    if (r.getAsJsonObject().get("id").getAsString().equals(q.get("id"))) {
                        recordset = absolute(r.getAsJsonObject(), base);
                    }
                }
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.add("recordset", recordset);
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray recipes(Map<String, String> q, String base) {
        String tag = q.getOrDefault("tags_id", "");
        String keyword = q.getOrDefault("keyword", "");
        String order = q.getOrDefault("orderby", "created");
        final String key = order.equals("viewcount") || order.equals("likecount") ? order : "created";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("recipes")) {
            JsonObject r = e.getAsJsonObject();
            boolean tagged = tag.isEmpty() || r.getAsJsonArray("tags").contains(new JsonPrimitive(tag));
            if (tagged && r.get("title").getAsString().contains(keyword)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject r) -> r.get(key).getAsLong()).reversed());
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, found.size()); i++) {
            result.add(absolute(found.get(i), base));
        }
        return result;
    }

    /** A copy whose relative litpic / linkurl point at this server. */
    private static JsonObject absolute(JsonObject o, String base) {
        if (o == null) {
            return null;
        }
        JsonObject copy = o.deepCopy();
        for (String k : new String[]{"litpic", "linkurl"}) {
            if (copy.has(k) && !copy.get(k).getAsString().isEmpty() && !copy.get(k).getAsString().startsWith("http")) {
                copy.addProperty(k, base + copy.get(k).getAsString());
            }
        }
        return copy;
    }

    /** files/*.png: a small picture; files/*.apk: a small package file; files/*.html: a page. */
    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 8, 8);
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (name.endsWith(".apk")) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
        } else if (name.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
