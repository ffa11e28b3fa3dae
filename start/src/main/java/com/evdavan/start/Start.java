/*
 * main starts the platform server first, then hands Start to JUnitCore, which runs runGame under
 * the Robolectric runner. runGame builds GameActivity and pumps the main looper until the SDK
 * starts an activity or ten seconds pass. It then builds that activity from the same intent and
 * prints what the game was told and which screen shows.
 */
package com.evdavan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdavan.stubs.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in platform server on loopback, then the game under Robolectric as the Android
 * host: the game's init runs and its login call opens the SDK's login screen. Prints what the game
 * was told and which screen shows; the player's own typing and tapping is left to them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.out.println("stand-in platform server on " + PlatformServer.startOnce().getBaseUrl());
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runGame() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Each pass sleeps and then idles the main looper, so work posted from other threads gets
        // a chance to start the screen before the deadline.
        while (shadowOf(game).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("the game was told: " + game.results);
        Intent started = shadowOf(game).getNextStartedActivity();
        if (started == null) {
            // If nothing started within ten seconds, the run fails here instead of reading a null
            // intent.
            throw new AssertionError("no SDK screen opened");
        }
        Class<? extends Activity> screenClass = Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The screen is built from the started intent so that it receives the extras, such as
        // fragmentTag.
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        System.out.println("showing: " + screen.getClass().getSimpleName() + " with "
                + ((Class<?>) started.getSerializableExtra("fragmentTag")).getSimpleName());
    }
}
