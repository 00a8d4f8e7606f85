/*
 * Video-ad settings from JSON, made of a format block and a showroom block, which holds its own
 * AdVideoFormat. sanitize only checks that both blocks are non-null, not their contents. The
 * static helper turns raw breakpoint positions into MidrollBreakpoint objects.
 */
package de.renmezo.seventv.models.ads;

import de.obvovan.vap.MidrollBreakpoint;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdVideo extends SanitizableModel {

    @JsonProperty("format")
    private AdVideoFormat format;

    @JsonProperty("showroom")
    private AdVideoShowroom showroom;

    public AdVideo() {
    }

    /**
     * Keeps the input order and gives every breakpoint MidrollBreakpoint.DEFAULT_TYPE. An empty
     * list yields an empty list, and a null list throws NullPointerException in the loop.
     */
    public static ArrayList<MidrollBreakpoint> createMidRollBreakpoints(List<Long> breakpoints) {
        ArrayList<MidrollBreakpoint> list = new ArrayList<>();
        for (Long breakpoint : breakpoints) {
            list.add(new MidrollBreakpoint(breakpoint, MidrollBreakpoint.DEFAULT_TYPE));
        }
        return list;
    }

    public AdVideoFormat getFormat() {
        return this.format;
    }

    public void setFormat(AdVideoFormat format) {
        this.format = format;
    }

    public AdVideoShowroom getShowroom() {
        return showroom;
    }

    public void setShowroom(AdVideoShowroom showroom) {
        this.showroom = showroom;
    }

    @Override
    public boolean sanitize() {
        return format != null && showroom != null;
    }

}
