/*
 * Static helpers for the test classes; the private constructor keeps the class from being
 * instantiated. waitUntil alternates 20 ms of main looper time with 20 ms of real sleep, so
 * threads off the main thread get to post their results, and checks the condition after each idle.
 */
package com.beldaLor.freeapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import sites.SourceSites;

/**
 * Helpers for the tests: the site stand-in, waiting on work that the app does off the main thread,
 * and the text of the dialog shown last.
 */
public final class Support {
    private Support() {
    }

    public static void startSites() throws Exception {
        SourceSites.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds. The looper's clock
     * moves on with real time, so delayed messages (Picasso's batches, say) arrive too.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is in real time. At roughly 40 ms per round that is about 500 checks, and a
        // condition that already holds returns after the first idle.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, not a silent early return.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** The message of the dialog shown last, or null when none shows one. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none, and a dialog without the standard message
        // view also gives null.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
