/*
 * Makes SystemClock.sleep block for real through Thread.sleep instead of the paused clock.
 */
package com.brarero.fhp2.testing;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep waits as on a device, so background threads that poll with it keep their pace.
 */
@Implements(SystemClock.class)
public class ShadowRealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again rather than lost, so a thread stopped mid-sleep
            // still sees it after sleep returns.
            Thread.currentThread().interrupt();
        }
    }
}
