/*
 * Decides whether a purchase belongs to the signed-in user. It does this by comparing the Base64
 * user id in the purchase's developer payload with the current id from UserManager. It is the
 * counterpart of SubscriptionPurchaseManager.buildPayload, which writes the same key with the same
 * NO_WRAP encoding. Both the inventory check in InAppBillingManager and the post-purchase check
 * call it.
 */
package de.renmezo.seventv.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.DeveloperPayload;
import com.selsavik.inapppurchase.Purchase;

import de.renmezo.seventv.user.UserManager;

import java.io.UnsupportedEncodingException;

public class PurchaseVerifier
{
    /**
     * Checks that the payload of the purchase carries the id of the current user.
     */
    public static boolean isValidPurchase(Context context, Purchase purchase)
    {
        DeveloperPayload receivedPayload = purchase.getDeveloperPayload();
        if (receivedPayload == null)
        {
            return false;
        }
        // The key must match the one written by buildPayload exactly, or every purchase is
        // rejected.
        String encryptedUserIdWhichContainedInPayload = receivedPayload.get("payload_user_id_base64");
        String userIdFromPrefs = UserManager.getInstance().getUserId();

        // Without a current user id or without the payload entry the result is false, so nothing
        // validates while no user id is stored.
        if (TextUtils.isEmpty(userIdFromPrefs) || TextUtils.isEmpty(encryptedUserIdWhichContainedInPayload))
        {
            return false;
        }

        // the payload holds the current user id as Base64 (NO_WRAP)
        byte[] userIdOfPayload = Base64.decode(encryptedUserIdWhichContainedInPayload.getBytes(), Base64.NO_WRAP);
        try
        {
            // For example, the payload value "YWJj" decodes to "abc", and the purchase is valid
            // only if the current user id is exactly "abc".
            String userIdOfPayloadString = new String(userIdOfPayload, "UTF-8");
            return !TextUtils.isEmpty(userIdOfPayloadString) && userIdOfPayloadString.equals(userIdFromPrefs);
        }
        catch (UnsupportedEncodingException e)
        {
            DebugingUtils.e(PurchaseVerifier.class.getSimpleName(), "Error while decoding payload:\n" + e.getStackTrace());
        }
        // Reached only when UTF-8 decoding throws.
        return false;
    }
}
