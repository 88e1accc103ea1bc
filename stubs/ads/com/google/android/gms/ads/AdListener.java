/* Stand-in for Google Mobile Ads, which no registry here serves: only what the app calls, and no ad ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
