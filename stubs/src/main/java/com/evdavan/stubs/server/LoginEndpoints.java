package com.evdavan.stubs.server;

/**
 * SCAFFOLD endpoints
 */
final class LoginEndpoints {

    private LoginEndpoints() {
    }

    static void register(PlatformServer server) {
    }
}
