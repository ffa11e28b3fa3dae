package com.evdavan.stubs.server;

/**
 * SCAFFOLD endpoints
 */
final class PayEndpoints {

    private PayEndpoints() {
    }

    static void register(PlatformServer server) {
    }
}
