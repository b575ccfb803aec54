/*
 * Stand-in for AdMob's AdListener: the one callback that Mechanism overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
