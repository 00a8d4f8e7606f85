/*
 * Jackson model for a saved playback position, stored as text and converted on demand; sanitize
 * accepts every instance.
 */
package de.renmezo.seventv.models.profile;

import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileVideoPosition extends SanitizableModel {

    @JsonProperty("position")
    private String position;

    public String getPosition() {
        return position;
    }

    /**
     * Returns -1 for empty or unparsable text and for exactly 0.0, dropping parse errors silently;
     * negative values pass through, so "-3" gives -3, and because Float.equals compares bits, "-0"
     * gives -0.0 rather than -1.
     */
    public float getPositionAsFloat() {
        float p = -1;
        if(!TextUtils.isEmpty(position)) {
            try {
                p = Float.parseFloat(position);
                if(Float.valueOf(p).equals(0.0F)){
                    p = -1;
                }
            } catch (NumberFormatException e){
            }
        }
        return p;
    }

    public void setPosition(String time) {
        this.position = time;
    }

    @Override
    public boolean sanitize() {
        return true;
    }
}
