/*
 * Holds the splashscreen ad unit id string from JSON; it has no validation and the getter returns
 * null when the key is absent.
 */
package de.renmezo.seventv.models.ads;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdUnitId {

    @JsonProperty("splashscreen")
    private String splashscreen;

    public AdUnitId() {}

    public String getSplashscreen() {
        return this.splashscreen;
    }
}
