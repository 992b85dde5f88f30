// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves:
// loadAd makes it loaded at once and tells the listener; show unloads it and tells the listener
// it closed. It logs each load and show. No network and no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId);
        loaded = true;
        adListener.onAdLoaded();
    }

    public void show() {
        Log.d(TAG, "show " + adUnitId);
        loaded = false;
        adListener.onAdClosed();
    }
}
