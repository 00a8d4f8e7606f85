package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (an ad service, not rebuilt here):
 * cJ = onAdLoaded, cL = onAdClosed.
 */
public abstract class AdListener {

    public void cJ() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void cL() {
    }
}
