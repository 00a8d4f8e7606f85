/*
 * Wraps the interstitial frequency settings read from the "interstitial" JSON key. sanitize only
 * checks that this nested object exists, not whether its number and interval are positive.
 */
package de.renmezo.seventv.models.ads;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdDisplayFrequency extends SanitizableModel {

    @JsonProperty("interstitial")
    private AdDisplayFrequencyInterstitial interstitial;

    public AdDisplayFrequency() {}

    public AdDisplayFrequencyInterstitial getInterstitial() {
        return this.interstitial;
    }

    @Override
    public boolean sanitize() {
        return interstitial != null;
    }
}
