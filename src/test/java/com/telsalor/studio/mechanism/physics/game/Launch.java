package com.telsalor.studio.mechanism.physics.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game under Robolectric and plays it through Host. The normal test run skips it:
 * mvn -q test -Dtest=Launch -Dsteps="400,257 back" -Dframes=120
 * Each step is a tap at screen pixels x,y (800x480, y down) or the back key; the frames run after
 * the start and after each step. It prints the screen shown after each, each toast and each
 * intent started.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private int toasts;

    @Test
    public void run() {
        Host host = new Host();
        int frames = Integer.getInteger("frames", 120);
        host.frames(frames);
        report(host, "start");
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                host.activity.onBackPressed();
            } else {
                String[] xy = step.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            host.frames(frames);
            report(host, step);
        }
    }

    private void report(Host host, String step) {
        System.out.println(step + ": " + host.screen().getClass().getSimpleName());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        while ((intent = shadowOf(host.activity).getNextStartedActivity()) != null) {
            System.out.println("  intent: " + intent.getAction() + " " + intent.getDataString());
        }
    }
}
