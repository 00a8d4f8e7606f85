/*
 * One step of a guided tour as read from JSON: an image name and a text, with unknown JSON keys
 * ignored.
 */
package de.renmezo.seventv.models.landings;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidedTourItem extends SanitizableModel {

    @JsonProperty("imageName")
    public String imageName;

    @JsonProperty("text")
    public String text;

    public GuidedTourItem() {
    }

    public GuidedTourItem(String image, String text) {
        this.imageName = image;
        this.text = text;
    }

    @Override
    public boolean sanitize() {
        // Always valid, so tour items are kept even when the image name or text is missing.
        return true;
    }
}
