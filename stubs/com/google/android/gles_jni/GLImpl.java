/*
 * Stand-in for Android's native GL binding (the device is not rebuilt here): an empty class, so
 * that loading it reaches no native code under Robolectric. It must stand before android-all on
 * the class path.
 */
package com.google.android.gles_jni;

public class GLImpl {
}
