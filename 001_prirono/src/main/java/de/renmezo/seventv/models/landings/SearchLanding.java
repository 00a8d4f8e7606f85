/*
 * Empty-result texts for the search screen read from JSON: an icon name, a message and a title,
 * with unknown keys ignored.
 */
package de.renmezo.seventv.models.landings;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLanding extends SanitizableModel {
    @JsonProperty("emptyMessageIcon")
    public String icon;

    @JsonProperty("emptyMessage")
    public String message;

    @JsonProperty("emptyMessageTitle")
    public String title;

    @Override
    public boolean sanitize() {
        // Always valid, so any missing text stays null.
        return true;
    }


}
