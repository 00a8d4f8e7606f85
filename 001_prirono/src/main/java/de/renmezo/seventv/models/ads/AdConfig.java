/*
 * Top-level ad settings mapped from JSON, holding a video-ad block and a display-ad block.
 * sanitize passes whenever the video block is present, whatever the display block holds, and does
 * not check the video block's own contents.
 */
package de.renmezo.seventv.models.ads;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdConfig extends SanitizableModel {

    @JsonProperty("videoAd")
    private AdVideo videoAd;

    @JsonProperty("displayAd")
    private AdDisplay displayAd;

    public AdVideo getVideoAd() {
        return this.videoAd;
    }

    public AdDisplay getDisplayAd() { return this.displayAd; }

    public void setVideoAd(AdVideo videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public boolean sanitize() {
        return videoAd != null;
    }
}
