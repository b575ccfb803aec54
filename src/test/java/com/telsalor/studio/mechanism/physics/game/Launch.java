package com.telsalor.studio.mechanism.physics.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import obletix.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import screens.AbstractScreen;
import screens.Play;
import screens.Tutorial;

/**
 * Starts the game under Robolectric and plays it through Host. The normal test run skips it:
 * mvn -q test -Dtest=Launch -Dsteps="400,257 back" -Dframes=120
 * Each step is a tap at screen pixels x,y (800x480, y down), a drag x0,y0>x1,y1, a two-finger
 * pinch:d0>d1 about the centre, or the back key; the frames run after the start and after each
 * step; while a dialog shows, taps and back go to it. It prints the screen shown after each (on
 * Play and the Tutorial with the state a player sees), each toast, each intent started and whether
 * a dialog shows.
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
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean shown = dialog != null && dialog.isShowing();
            if (step.equals("back") && shown) {
                dialog.onBackPressed();
            } else if (step.equals("back")) {
                host.activity.onBackPressed();
            } else if (step.startsWith("pinch:")) {
                String[] d = step.substring(6).split(">");
                host.pinch(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
            } else if (step.contains(">")) {
                String[] xy = step.split("[,>]");
                host.drag(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]),
                        Float.parseFloat(xy[3]), 10);
            } else {
                String[] xy = step.split(",");
                if (shown) {
                    tap(dialog, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                } else {
                    host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
            }
            host.frames(frames);
            report(host, step);
        }
    }

    /** A tap on a dialog's window, which Android's window manager centres on the 800x480 screen. */
    private void tap(Dialog dialog, float x, float y) {
        View decor = dialog.getWindow().getDecorView();
        float left = (800 - decor.getWidth()) / 2f;
        float top = (480 - decor.getHeight()) / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x - left, y - top, 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void report(Host host, String step) {
        AbstractScreen screen = host.screen();
        String state = "";
        if (screen instanceof Play || screen instanceof Tutorial) {
            Control control = (Control) Host.field(screen, "control");
            state = control.done ? " complete" : host.game.play.playIndex == 1 ? " running" : " edit";
            if (screen instanceof Tutorial) {
                state += " step " + ((Tutorial) screen).tutorNo;
            }
        }
        System.out.println(step + ": " + screen.getClass().getSimpleName() + state);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        while ((intent = shadowOf(host.activity).getNextStartedActivity()) != null) {
            System.out.println("  intent: " + intent.getAction() + " " + intent.getDataString());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog");
        }
    }
}
