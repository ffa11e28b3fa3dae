/*
 * Keeps one process-wide Settings object behind a single eagerly built SdkCore, so every caller of
 * getInstance reads and writes the same debug, full-screen and orientation values.
 */
package com.evdavan.sdk;

/**
 * Holds the SDK-wide display and log settings the game chose; the SDK's own screens and the pay
 * library read the display ones.
 */
public final class SdkCore {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SdkCore INSTANCE = new SdkCore();

    private final Settings settings = new Settings();

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {

        private boolean debugMode;
        /**
         * Starts true, so screens are full-screen until the game sets false.
         */
        private boolean fullScreen = true;
        /**
         * Starts at 0 and is stored and returned exactly as given, with no range check.
         */
        private int screenOrientation;

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public int getScreenOrientation() {
            return screenOrientation;
        }

        public void setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
        }
    }
}
