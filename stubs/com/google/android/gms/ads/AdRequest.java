/*
 * Stand-in for AdMob's AdRequest (Google Mobile Ads is not served by any registry here).
 * It carries nothing: the stand-in ad views fetch no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
