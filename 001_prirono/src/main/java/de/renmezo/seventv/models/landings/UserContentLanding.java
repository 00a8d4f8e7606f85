/*
 * Empty-state content for a user-content screen, chosen by sign-in status. getItem returns the
 * JSON entry for signed-out or signed-in users and builds a blank placeholder for any other
 * status. The unknown purchase state is reached separately through its getter.
 */
package de.renmezo.seventv.models.landings;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserContentLanding extends SanitizableModel{

    @JsonProperty("emptyMessageIcon")
    public String icon;

    @JsonProperty("UserStatusNotSigned")
    private UserStatusItem statusNotLoggedIn;

    @JsonProperty("UserStatusSignedIn")
    private UserStatusItem statusEnabled;

    @JsonProperty("PurchaseStateUnknown")
    private UserStatusItem purchaseStateUnknown;


    public UserStatusItem getPurchaseStateUnknown() {
        return purchaseStateUnknown;
    }

    /**
     * Unlike PreLiveLanding.getItem, -1 is not mapped to the signed-out entry: it falls to default
     * and yields a new item with empty title, message and button. The entries for 0 and 1 are null
     * if the JSON lacked them.
     */
    public UserStatusItem getItem(int subscriptionStatus) {
        switch (subscriptionStatus) {
            case 0:
                return statusNotLoggedIn;
            case 1:
                return statusEnabled;
            default:
                return new UserStatusItem("", "","");
        }
    }

    @Override
    public boolean sanitize() {
        return true;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserStatusItem extends SanitizableModel {


        @JsonProperty("emptyMessageTitle")
        public String title;

        @JsonProperty("emptyMessage")
        public String message;

        @JsonProperty("buttontitle")
        public String button;

        public UserStatusItem() {
        }

        public UserStatusItem(String title, String message, String button) {
            this.title = title;
            this.message = message;
            this.button = button;
        }

        @Override
        public boolean sanitize() {
            return false;
        }
    }

}
