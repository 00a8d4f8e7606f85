/*
 * Holds a count and an interval for interstitial display ads, read from JSON. Missing keys leave
 * both primitives at 0, which makes sanitize fail. For example, number 3 with interval 0 is
 * rejected, while number 3 with interval 600 passes.
 */
package de.renmezo.seventv.models.ads;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdDisplayFrequencyInterstitial extends SanitizableModel {

    @JsonProperty("number")
    private int number;

    @JsonProperty("interval")
    private long interval;

    public AdDisplayFrequencyInterstitial() {}

    public int getNumber() {
        return this.number;
    }

    public long getInterval() { return this.interval; }

    @Override
    public boolean sanitize() {
        return number > 0 && interval > 0;
    }
}
