// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves:
// only what the apps call; the apps override these callbacks.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
