package com.evdavan.stubs.server;

/**
 * SCAFFOLD endpoints
 */
final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(PlatformServer server) {
    }
}
