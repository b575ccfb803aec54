package com.telsalor.studio.mechanism.physics.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import base.Game;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import gpu.StandInGL;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import screens.AbstractScreen;

/**
 * The host's part: Robolectric builds Mechanism, then this plays Android's GL thread on libGDX's
 * AndroidGraphics with the GPU stand-in, 60 frames a second of game time, hands touches to the
 * game view and idles the main looper after each frame so that posted work runs.
 */
public class Host {
    public final ActivityController<Mechanism> controller;
    public final Mechanism activity;
    public final AndroidGraphics graphics;
    public final Game game;
    private final GL10 gl;
    private static final Field LAST_FRAME;

    static {
        try {
            LAST_FRAME = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            LAST_FRAME.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public Host() {
        controller = Robolectric.buildActivity(Mechanism.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        GL20 gl20 = StandInGL.create();
        gl = (GL10) gl20;
        graphics.setGL20(gl20);
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 800, 480);
        game = (Game) activity.getApplicationListener();
        frames(1);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            try {
                LAST_FRAME.setLong(graphics, System.nanoTime() - 1000000000L / 60);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            graphics.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public AbstractScreen screen() {
        return (AbstractScreen) field(game, "screen");
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at screen pixels: down, a frame that sees it, up, a frame. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** A tap at world units of the 32x20 play view. */
    public void tapWorld(float x, float y) {
        tap(x * 25, 480 - y * 24);
    }

    /** A drag in steps from one screen point to another, a frame each step. */
    public void drag(float x0, float y0, float x1, float y1, int steps) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        frames(1);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        frames(1);
    }

    /** A two-finger pinch about the screen's centre from d0 to d1 pixels apart, a frame each move. */
    public void pinch(float from, float to) {
        long now = SystemClock.uptimeMillis();
        touch2(now, MotionEvent.ACTION_DOWN, 1, 400 - from / 2, 400 + from / 2);
        touch2(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                400 - from / 2, 400 + from / 2);
        frames(1);
        for (int i = 1; i <= 5; i++) {
            float d = from + (to - from) * i / 5;
            touch2(now, MotionEvent.ACTION_MOVE, 2, 400 - d / 2, 400 + d / 2);
            frames(1);
        }
        touch2(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                400 - to / 2, 400 + to / 2);
        touch2(now, MotionEvent.ACTION_UP, 1, 400 - to / 2, 400 + to / 2);
        frames(1);
    }

    private void touch2(long down, int action, int count, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 240;
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A private field of the game's own classes, read as the tests check state. */
    public static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public View view() {
        return graphics.getView();
    }
}
