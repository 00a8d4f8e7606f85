/*
 * Texts and images for the pending view, bound by field name from JSON because each @JsonProperty
 * gives no explicit name; unknown keys are ignored.
 */
package de.renmezo.seventv.models.landings;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PendingLanding extends SanitizableModel {
    @JsonProperty
    public String image;
    @JsonProperty
    public String image2;
    @JsonProperty
    public String title;
    @JsonProperty
    public String body1;
    @JsonProperty
    public String body2;
    @JsonProperty
    public String body3;

    @JsonProperty
    public String body4;

    @Override
    public boolean sanitize() {
        // Always valid, so absent texts arrive as null and callers must handle that.
        return true;
    }
}
