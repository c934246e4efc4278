package com.velmedex.stub;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the analytics receiver.
 */
final class ReceiverStub {
    private ReceiverStub() {
    }

    static void register(HttpServer server) {
    }
}
