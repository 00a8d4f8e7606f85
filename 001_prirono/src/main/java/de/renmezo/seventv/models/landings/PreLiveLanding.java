/*
 * Pre-live screen content chosen by user and purchase state, read from JSON. getItem turns a
 * numeric subscription status into one of the user status entries. Each UserStatusItem carries
 * texts plus three FeatureItem slots that getFeature reads by the FEATURE_ constants. getFeature
 * never returns null, so views can bind all three slots without checks.
 */
package de.renmezo.seventv.models.landings;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreLiveLanding extends SanitizableModel {

    /**
     * Index values accepted by UserStatusItem.getFeature; any other index yields an empty feature.
     */
    public static final int FEATURE_LEFT = 0;
    public static final int FEATURE_MIDDLE = 1;
    public static final int FEATURE_RIGHT = 2;


    @JsonProperty("emptyMessageIcon")
    public String icon;

    /**
     * The private entries are reached only through getItem or getStatusUnkown, while the trial,
     * new and subscription states are public fields read directly.
     */
    @JsonProperty("UserStatusNotSigned")
    private UserStatusItem statusNotLoggedIn;
    @JsonProperty("UserStatusSignedIn")
    private UserStatusItem statusEnabled;

    @JsonProperty("PurchaseStateTrial")
    public UserStatusItem statusTrial;
    @JsonProperty("PurchaseStateNew")
    public UserStatusItem statusNew;
    @JsonProperty("PurchaseStateUnknown")
    private UserStatusItem statusUnkown;

    @JsonProperty("PurchaseStateSubscriptionActive")
    public UserStatusItem statusSubActive;
    @JsonProperty("PurchaseStateSubscriptionExpired")
    public UserStatusItem statusSubExpired;


    /**
     * Maps 1 to the signed-in entry, 0 and -1 to the not-signed entry, and every other value, such
     * as 2, to the unknown-purchase entry; the result is null if the JSON lacked that key.
     */
    public UserStatusItem getItem(int subscriptionStatus) {
        switch (subscriptionStatus) {
            case 1:
                return statusEnabled;
            case -1:
            case 0:
                return statusNotLoggedIn;
            default:
                return statusUnkown;
        }
    }

    public UserStatusItem getStatusUnkown() {
        return statusUnkown;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserStatusItem {

        @JsonProperty("title")
        public String title;

        @JsonProperty("subtitle")
        public String subtitle;

        @JsonProperty("buttontitle")
        public String button;

        @JsonProperty("emptyMessage")
        public String emptyMessage;

        @JsonProperty("emptyMessageTitle")
        public String emptyTitle;

        @JsonProperty("extrainfo")
        public String extra;

        @JsonProperty("featureleft")
        public FeatureItem left;

        @JsonProperty("featuremiddle")
        public FeatureItem middle;

        @JsonProperty("featureright")
        public FeatureItem right;

        public UserStatusItem() {
        }

        /**
         * Builds a placeholder whose three feature slots are empty; extra reuses the button text.
         */
        public UserStatusItem(String title, String subtitle, String button) {
            this.title = title;
            this.subtitle = subtitle;
            this.button = button;
            this.extra = button;
            left = new FeatureItem("", "");
            middle = new FeatureItem("", "");
            right = new FeatureItem("", "");
        }

        public String getButton() {
            return button;
        }

        public boolean hasFeatures() {
            // True only when all three slots are set; getFeature still returns a usable item when
            // this is false.
            return left != null && middle != null && right != null;
        }

        public FeatureItem getFeature(int index) {
            FeatureItem item = null;
            switch (index) {
                case FEATURE_LEFT:
                    item = left;
                    break;
                case FEATURE_MIDDLE:
                    item = middle;
                    break;
                case FEATURE_RIGHT:
                    item = right;
                    break;
            }
            // A missing slot or an index outside 0 to 2 gives an empty FeatureItem instead of
            // null; for example getFeature(5) returns an item whose image and text are both empty
            // strings.
            return item != null ? item : new FeatureItem("", "");
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FeatureItem {

        /**
         * The JSON key is all lowercase here, unlike the imageName key that GuidedTourItem reads.
         */
        @JsonProperty("imagename")
        public String image;

        @JsonProperty("text")
        public String text;

        public FeatureItem() {
        }

        public FeatureItem(String image, String text) {
            this.image = image;
            this.text = text;
        }

    }

    @Override
    public boolean sanitize() {
        // Always valid, so missing state entries stay null.
        return true;
    }

}
