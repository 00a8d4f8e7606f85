package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/** Stand-in for the Google Mobile Ads request: holds the network extras it was built with. */
public class PublisherAdRequest {
    private final AdMobExtras extras;

    private PublisherAdRequest(AdMobExtras extras) {
        this.extras = extras;
    }

    public AdMobExtras getNetworkExtras() {
        return extras;
    }

    public static class Builder {
        private AdMobExtras extras;

        public Builder addNetworkExtras(AdMobExtras extras) {
            this.extras = extras;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(extras);
        }
    }
}
