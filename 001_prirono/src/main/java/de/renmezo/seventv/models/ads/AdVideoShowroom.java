/*
 * Showroom part of the video-ad settings, holding its own AdVideoFormat under the "format" key.
 * sanitize passes whenever that format object exists, without checking its slots.
 */
package de.renmezo.seventv.models.ads;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdVideoShowroom extends SanitizableModel {

    @JsonProperty("format")
    private AdVideoFormat format;

    public AdVideoShowroom() {
    }

    public AdVideoFormat getFormat() {
        return this.format;
    }

    public void setFormat(AdVideoFormat format) {
        this.format = format;
    }

    @Override
    public boolean sanitize() {
        return format != null;
    }

}
