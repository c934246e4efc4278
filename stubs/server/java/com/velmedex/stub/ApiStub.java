package com.velmedex.stub;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's API server.
 */
final class ApiStub {
    private ApiStub() {
    }

    static void register(HttpServer server) {
    }
}
