/*
 * Display-ad settings from JSON: an ad unit id holder, a frequency block, a site id and targeting
 * data. sanitize returns true only when a frequency object exists and siteId is neither null nor
 * empty. adUnitId and target may be null and are not examined, and the frequency object's own
 * sanitize is not called.
 */
package de.renmezo.seventv.models.ads;

import com.selsavik.androidstdlib.utils.StringUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdDisplay extends SanitizableModel{

    @JsonProperty("adUnitId")
    private AdUnitId adUnitId;

    @JsonProperty("frequency")
    private AdDisplayFrequency frequency;

    @JsonProperty("siteId")
    private String siteId;

    @JsonProperty("target")
    private Target target;

    public AdDisplay() { }

    public AdUnitId getAdUnitId() { return this.adUnitId; }

    public AdDisplayFrequency getFrequency() { return this.frequency; }

    public String getSiteId() { return this.siteId; }

    public void setSiteId(String siteId) { this.siteId = siteId; }

    public Target getTarget() { return this.target; }

    @Override
    public boolean sanitize() {
        return frequency != null && !StringUtils.isEmpty(siteId);
    }
}
