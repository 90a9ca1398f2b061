/*
 * Boots the game headlessly under Robolectric through a Device, runs 200 frames, then replays each
 * semicolon-separated entry of the taps system property, printing the device's description after
 * startup and after every tap.
 */
package com.va.crossroad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the launcher on Robolectric and taps through -Dtaps="text;text;x,y". A text
 * taps the actor of the current stage that shows it; x,y taps those screen pixels (y down); BACK
 * presses the Android back key.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void run() {
        // Sends Android log output to standard out so it interleaves with the printed
        // descriptions.
        ShadowLog.stream = System.out;
        Device device = new Device();
        device.frames(200);
        System.out.println(device.describe());
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(";")) {
            if (tap.isBlank()) continue;
            System.out.println("[tap] " + tap);
            String[] xy = tap.trim().split(",");
            // BACK is checked first; an entry is coordinates only if it has exactly two all-digit
            // parts, so "10,20" taps pixels while "1,2,3" or "a,5" fall through to a text tap.
            if (tap.trim().equals("BACK")) {
                device.back();
            } else if (xy.length == 2 && xy[0].trim().matches("\\d+") && xy[1].trim().matches("\\d+")) {
                device.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
            } else {
                device.tap(tap.trim());
            }
            // Every tap is followed by settle before the next description is printed.
            device.settle();
            System.out.println(device.describe());
        }
    }
}
