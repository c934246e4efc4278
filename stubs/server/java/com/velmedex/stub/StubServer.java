/*
 * Stand-in server for the servers that can't be had here: the app's API server (ApiStub), the ad
 * server (AdStub) and the analytics receiver (ReceiverStub), on one loopback port.
 * Run on its own: {@code main [port]}; tests start it with {@code start(0)} and read its port.
 */
package com.velmedex.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubServer {
    public static final int DEFAULT_PORT = 8089;

    private StubServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiStub.register(server);
        AdStub.register(server);
        ReceiverStub.register(server);
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on " + baseUrl(server));
    }
}
