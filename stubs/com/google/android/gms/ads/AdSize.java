/*
 * Stand-in for AdMob's AdSize: only the size that Mechanism asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
