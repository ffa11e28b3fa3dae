package com.evdavan.stubs.server;

/**
 * SCAFFOLD endpoints
 */
final class SocialEndpoints {

    private SocialEndpoints() {
    }

    static void register(PlatformServer server) {
    }
}
