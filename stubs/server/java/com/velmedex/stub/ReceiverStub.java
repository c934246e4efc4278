/*
 * Stand-in for the analytics receiver: POST /receiver takes an upload (a JSON array of
 * {"metrics": {...}, "events": [...]}), POST /receiver/activation an activation (an object with
 * "appKey"). Well-formed ones get 200 {"code":0}; anything else 400.
 */
package com.velmedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReceiverStub {
    private ReceiverStub() {
    }

    static void register(HttpServer server) {
        server.createContext("/receiver", exchange -> answer(exchange, isUpload(read(exchange))));
        server.createContext("/receiver/activation", exchange -> answer(exchange, isActivation(read(exchange))));
    }

    private static boolean isUpload(String body) {
        try {
            JSONArray batches = new JSONArray(body);
            for (int i = 0; i < batches.length(); i++) {
                JSONObject batch = batches.getJSONObject(i);
                batch.getJSONObject("metrics").getString("appKey");
                if (batch.getJSONArray("events").length() == 0) {
                    return false;
                }
            }
            return batches.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean isActivation(String body) {
        try {
            return new JSONObject(body).has("appKey");
        } catch (JSONException e) {
            return false;
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return "POST".equals(exchange.getRequestMethod()) ? buffer.toString("UTF-8") : "";
    }

    private static void answer(HttpExchange exchange, boolean ok) throws IOException {
        byte[] body = (ok ? "{\"code\":0}" : "{\"code\":400}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
