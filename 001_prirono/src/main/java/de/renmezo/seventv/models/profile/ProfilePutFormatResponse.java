/*
 * Jackson model for the reply to storing a format, holding the returned "format" string; sanitize
 * accepts it only when that string is non-null and non-empty.
 */
package de.renmezo.seventv.models.profile;

import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfilePutFormatResponse extends SanitizableModel {

    @JsonProperty("format")
    private String formatResponse;

    public String getFormatResponse() {
        return formatResponse;
    }

    public void setFormatResponse(String formatResponse) {
        this.formatResponse = formatResponse;
    }

    @Override
    public boolean sanitize() {

        if(TextUtils.isEmpty(formatResponse))
            return false;
        return true;
    }
}
