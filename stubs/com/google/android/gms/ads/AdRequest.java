// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves:
// only what the apps call. It carries nothing; no network and no ad content.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
