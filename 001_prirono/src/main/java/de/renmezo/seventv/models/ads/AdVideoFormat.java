/*
 * Maps the ad-slot strings of a video ad format, read from JSON keys such as preroll1a or
 * midroll3c, onto AdBreakType keys. The fixed slots (preroll, four sponsor slots and postroll) go
 * into one map through getFormatsAsHash. The midroll strings form five groups; each group becomes
 * its own map with slots MIDROLL_AD_1 to MIDROLL_AD_8, and getFormatMidRollsAsHashList collects
 * the non-empty group maps in group order. Both paths go through the nested AdVideoFormatHash,
 * which leaves out null or empty strings, and the midroll path also uses AdVideoMidRollList, which
 * leaves out empty maps. sanitize only requires the six fixed slots.
 */
package de.renmezo.seventv.models.ads;

import android.text.TextUtils;

import de.obvovan.vap.AdBreakType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdVideoFormat extends SanitizableModel {

    /**
     * Only the preroll and postroll fields have Java names that differ from their JSON keys; every
     * other field name equals its key.
     */
    @JsonProperty("preroll1a")
    private String preroll;

    @JsonProperty("postroll1a")
    private String postroll;

    /**
     * Group 1 of five midroll groups. Each group N has presplitNa, midrollNa to midrollNe, and
     * postsplitNa and postsplitNb: eight strings that are mapped in getMidRollMapN.
     */
    @JsonProperty("midroll1a")
    private String midroll1a;

    @JsonProperty("midroll1b")
    private String midroll1b;

    @JsonProperty("midroll1c")
    private String midroll1c;

    @JsonProperty("midroll1d")
    private String midroll1d;

    @JsonProperty("midroll1e")
    private String midroll1e;

    @JsonProperty("presplit1a")
    private String presplit1a;

    @JsonProperty("postsplit1a")
    private String postsplit1a;

    @JsonProperty("postsplit1b")
    private String postsplit1b;

    @JsonProperty("midroll2a")
    private String midroll2a;

    @JsonProperty("midroll2b")
    private String midroll2b;

    @JsonProperty("midroll2c")
    private String midroll2c;

    @JsonProperty("midroll2d")
    private String midroll2d;

    @JsonProperty("midroll2e")
    private String midroll2e;

    @JsonProperty("presplit2a")
    private String presplit2a;

    @JsonProperty("postsplit2a")
    private String postsplit2a;

    @JsonProperty("postsplit2b")
    private String postsplit2b;

    @JsonProperty("midroll3a")
    private String midroll3a;

    @JsonProperty("midroll3b")
    private String midroll3b;

    @JsonProperty("midroll3c")
    private String midroll3c;

    @JsonProperty("midroll3d")
    private String midroll3d;

    @JsonProperty("midroll3e")
    private String midroll3e;

    @JsonProperty("presplit3a")
    private String presplit3a;

    @JsonProperty("postsplit3a")
    private String postsplit3a;

    @JsonProperty("postsplit3b")
    private String postsplit3b;

    @JsonProperty("midroll4a")
    private String midroll4a;

    @JsonProperty("midroll4b")
    private String midroll4b;

    @JsonProperty("midroll4c")
    private String midroll4c;

    @JsonProperty("midroll4d")
    private String midroll4d;

    @JsonProperty("midroll4e")
    private String midroll4e;

    @JsonProperty("presplit4a")
    private String presplit4a;

    @JsonProperty("postsplit4a")
    private String postsplit4a;

    @JsonProperty("postsplit4b")
    private String postsplit4b;

    @JsonProperty("midroll5a")
    private String midroll5a;

    @JsonProperty("midroll5b")
    private String midroll5b;

    @JsonProperty("midroll5c")
    private String midroll5c;

    @JsonProperty("midroll5d")
    private String midroll5d;

    @JsonProperty("midroll5e")
    private String midroll5e;

    @JsonProperty("presplit5a")
    private String presplit5a;

    @JsonProperty("postsplit5a")
    private String postsplit5a;

    @JsonProperty("postsplit5b")
    private String postsplit5b;

    /**
     * Sponsor slots: 1a and 1b feed the two SPONSOR_OPENER keys, and 2a and 2b feed the two
     * SPONSOR_CLOSER keys in getFormatsAsHash.
     */
    @JsonProperty("sponsor1a")
    private String sponsor1a;

    @JsonProperty("sponsor1b")
    private String sponsor1b;

    @JsonProperty("sponsor2a")
    private String sponsor2a;

    @JsonProperty("sponsor2b")
    private String sponsor2b;

    public AdVideoFormat() {
    }

    /**
     * Each group map is built fresh and skipped when empty, so the list has 0 to 5 entries and an
     * index does not always equal the group number. For example, if group 2 has only empty
     * strings, index 1 holds group 3's map.
     */
    public ArrayList<Map<AdBreakType, String>> getFormatMidRollsAsHashList() {
        AdVideoMidRollList list = new AdVideoMidRollList();
        list.add(getMidRollMap1());
        list.add(getMidRollMap2());
        list.add(getMidRollMap3());
        list.add(getMidRollMap4());
        list.add(getMidRollMap5());
        return list.getMidrollList();
    }

    /**
     * Returns at most six entries. For example, with preroll set, sponsor2b empty and the rest
     * null, the map holds only PREROLL. A new map is built on every call, so changing it does not
     * affect this object's fields.
     */
    public Map<AdBreakType, String> getFormatsAsHash() {
        AdVideoFormatHash hash = new AdVideoFormatHash();
        hash.put(AdBreakType.PREROLL, preroll);
        hash.put(AdBreakType.SPONSOR_OPENER, sponsor1a);
        hash.put(AdBreakType.SPONSOR_OPENER_2, sponsor1b);
        hash.put(AdBreakType.SPONSOR_CLOSER, sponsor2a);
        hash.put(AdBreakType.SPONSOR_CLOSER_2, sponsor2b);
        hash.put(AdBreakType.POSTROLL, postroll);
        return hash.getFormatHash();
    }

    /**
     * Returns only the first midroll string of group 1, not the whole midroll setup.
     */
    public String getMidroll() {
        return midroll1a;
    }

    /**
     * Slot order for each group: presplit becomes MIDROLL_AD_1, midroll a to e become MIDROLL_AD_2
     * to MIDROLL_AD_6, and postsplit a and b become MIDROLL_AD_7 and MIDROLL_AD_8. getMidRollMap2
     * to getMidRollMap5 repeat this for their groups. Empty slots leave gaps; for example, if only
     * midroll1b is set, the result is a one-entry map keyed MIDROLL_AD_3.
     */
    private Map<AdBreakType, String> getMidRollMap1() {
        AdVideoFormatHash hash = new AdVideoFormatHash();
        hash.put(AdBreakType.MIDROLL_AD_1, presplit1a);
        hash.put(AdBreakType.MIDROLL_AD_2, midroll1a);
        hash.put(AdBreakType.MIDROLL_AD_3, midroll1b);
        hash.put(AdBreakType.MIDROLL_AD_4, midroll1c);
        hash.put(AdBreakType.MIDROLL_AD_5, midroll1d);
        hash.put(AdBreakType.MIDROLL_AD_6, midroll1e);
        hash.put(AdBreakType.MIDROLL_AD_7, postsplit1a);
        hash.put(AdBreakType.MIDROLL_AD_8, postsplit1b);
        return hash.getFormatHash();
    }

    private Map<AdBreakType, String> getMidRollMap2() {
        AdVideoFormatHash hash = new AdVideoFormatHash();
        hash.put(AdBreakType.MIDROLL_AD_1, presplit2a);
        hash.put(AdBreakType.MIDROLL_AD_2, midroll2a);
        hash.put(AdBreakType.MIDROLL_AD_3, midroll2b);
        hash.put(AdBreakType.MIDROLL_AD_4, midroll2c);
        hash.put(AdBreakType.MIDROLL_AD_5, midroll2d);
        hash.put(AdBreakType.MIDROLL_AD_6, midroll2e);
        hash.put(AdBreakType.MIDROLL_AD_7, postsplit2a);
        hash.put(AdBreakType.MIDROLL_AD_8, postsplit2b);
        return hash.getFormatHash();
    }

    private Map<AdBreakType, String> getMidRollMap3() {
        AdVideoFormatHash hash = new AdVideoFormatHash();
        hash.put(AdBreakType.MIDROLL_AD_1, presplit3a);
        hash.put(AdBreakType.MIDROLL_AD_2, midroll3a);
        hash.put(AdBreakType.MIDROLL_AD_3, midroll3b);
        hash.put(AdBreakType.MIDROLL_AD_4, midroll3c);
        hash.put(AdBreakType.MIDROLL_AD_5, midroll3d);
        hash.put(AdBreakType.MIDROLL_AD_6, midroll3e);
        hash.put(AdBreakType.MIDROLL_AD_7, postsplit3a);
        hash.put(AdBreakType.MIDROLL_AD_8, postsplit3b);
        return hash.getFormatHash();
    }

    private Map<AdBreakType, String> getMidRollMap4() {
        AdVideoFormatHash hash = new AdVideoFormatHash();
        hash.put(AdBreakType.MIDROLL_AD_1, presplit4a);
        hash.put(AdBreakType.MIDROLL_AD_2, midroll4a);
        hash.put(AdBreakType.MIDROLL_AD_3, midroll4b);
        hash.put(AdBreakType.MIDROLL_AD_4, midroll4c);
        hash.put(AdBreakType.MIDROLL_AD_5, midroll4d);
        hash.put(AdBreakType.MIDROLL_AD_6, midroll4e);
        hash.put(AdBreakType.MIDROLL_AD_7, postsplit4a);
        hash.put(AdBreakType.MIDROLL_AD_8, postsplit4b);
        return hash.getFormatHash();
    }

    private Map<AdBreakType, String> getMidRollMap5() {
        AdVideoFormatHash hash = new AdVideoFormatHash();
        hash.put(AdBreakType.MIDROLL_AD_1, presplit5a);
        hash.put(AdBreakType.MIDROLL_AD_2, midroll5a);
        hash.put(AdBreakType.MIDROLL_AD_3, midroll5b);
        hash.put(AdBreakType.MIDROLL_AD_4, midroll5c);
        hash.put(AdBreakType.MIDROLL_AD_5, midroll5d);
        hash.put(AdBreakType.MIDROLL_AD_6, midroll5e);
        hash.put(AdBreakType.MIDROLL_AD_7, postsplit5a);
        hash.put(AdBreakType.MIDROLL_AD_8, postsplit5b);
        return hash.getFormatHash();
    }

    public String getPostroll() {
        return postroll;
    }

    public void setPostroll(String postroll) {
        this.postroll = postroll;
    }

    public String getPreroll() {
        return preroll;
    }

    public void setPreroll(String preroll) {
        this.preroll = preroll;
    }

    public String getSponsor1a() {
        return sponsor1a;
    }

    public void setSponsor1a(String sponsor1a) {
        this.sponsor1a = sponsor1a;
    }

    public String getSponsor1b() {
        return sponsor1b;
    }

    public void setSponsor1b(String sponsor1b) {
        this.sponsor1b = sponsor1b;
    }

    public String getSponsor2a() {
        return sponsor2a;
    }

    public void setSponsor2a(String sponsor2a) {
        this.sponsor2a = sponsor2a;
    }

    public String getSponsor2b() {
        return sponsor2b;
    }

    public void setSponsor2b(String sponsor2b) {
        this.sponsor2b = sponsor2b;
    }

    @Override
    public boolean sanitize() {
        // Midroll strings are not checked, so a format with no midroll groups still passes, while
        // any null or empty fixed slot makes it fail.
        return !TextUtils.isEmpty(preroll) && !TextUtils.isEmpty(sponsor1a)
                && !TextUtils.isEmpty(sponsor1b) && !TextUtils.isEmpty(sponsor2a)
                && !TextUtils.isEmpty(sponsor2b) && !TextUtils.isEmpty(postroll);
    }

    public void setMidroll1a(String midroll1a) {
        this.midroll1a = midroll1a;
    }

    /**
     * Collects midroll group maps and refuses null or empty ones, so callers never see a group
     * without slots.
     */
    protected static class AdVideoMidRollList {

        private ArrayList<Map<AdBreakType, String>> midrollList;

        protected AdVideoMidRollList() {
            midrollList = new ArrayList<>();
        }

        /**
         * Returns false and adds nothing for a null or empty map; getFormatMidRollsAsHashList
         * ignores this result.
         */
        public boolean add(Map<AdBreakType, String> adMidrollFormat) {
            if (adMidrollFormat == null || adMidrollFormat.isEmpty()) {
                return false;
            }
            midrollList.add(adMidrollFormat);
            return true;
        }

        /**
         * Returns the internal list itself, not a copy.
         */
        public ArrayList<Map<AdBreakType, String>> getMidrollList() {
            return midrollList;
        }
    }

    /**
     * Builds one AdBreakType-to-string map while dropping null or empty values.
     */
    protected static class AdVideoFormatHash {

        private HashMap<AdBreakType, String> formatHash;

        protected AdVideoFormatHash() {
            formatHash = new HashMap<>();
        }

        /**
         * Hands out the live map, so later put calls on this helper would also show up in it.
         */
        public HashMap<AdBreakType, String> getFormatHash() {
            return formatHash;
        }

        /**
         * Returns false for null or empty strings, so absent JSON keys never appear as keys in the
         * map. A repeated adBreakType replaces the earlier value.
         */
        public boolean put(AdBreakType adBreakType, String s) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            formatHash.put(adBreakType, s);
            return true;
        }

    }

}
