package de.renmezo.seventv.models;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Status of a redeemed voucher; the voucher service has processed it once processed is true.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Voucher extends SanitizableModel {

    @JsonProperty("processed")
    private boolean processed;

    public boolean isProcessed() {
        return processed;
    }

    @Override
    public boolean sanitize() {
        // Always reported valid.
        return true;
    }
}
