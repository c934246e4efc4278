package com.velmedex.stub;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad server.
 */
final class AdStub {
    private AdStub() {
    }

    static void register(HttpServer server) {
    }
}
