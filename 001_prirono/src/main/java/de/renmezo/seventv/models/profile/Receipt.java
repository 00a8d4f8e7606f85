/*
 * JSON-mapped subscription receipt that can also be built locally, either from a Google Play
 * in-app Purchase or as a 30-day trial. Both factories fill the fields that sanitize checks and
 * write start and end as UTC strings through getUtcDate. formatDate and getDateForString read such
 * strings back, trying a UTC offset pattern first and DateParser second. ReceiptResponse wraps the
 * active purchases with a state and a validity string, and getPurchaseSourceDisplayText turns the
 * source value into a localized label.
 */
package de.renmezo.seventv.models.profile;

import android.content.Context;
import android.text.TextUtils;

import com.selsavik.inapppurchase.Purchase;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.iab.Subscription;
import de.renmezo.seventv.user.DateParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;
import net.selsavik.android.lib.datadownloading.utils.hashing.Hasher;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt extends SanitizableModel {

    /**
     * Purchase source values are compared by exact equality in getPurchaseSourceDisplayText and by
     * substring in isInternalSubscription; the trial value also serves as the trial product id.
     */
    public static final String PURCHASE_SOURCE_TRIAL = "PurchaseReceiptSourceTrial";
    public static final String PURCHASE_SOURCE_GOOGLE_PLAY = "PurchaseReceiptSourcePlayStore";
    public static final String PURCHASE_SOURCE_APP_STORE = "PurchaseReceiptSourceAppStore";
    public static final String PURCHASE_SOURCE_WIN_PHONE_STORE = "PurchaseReceiptSourceWinPhoneStore";
    public static final String PURCHASE_SOURCE_WIN_STORE = "PurchaseReceiptSourceWinStore";
    public static final String PURCHASE_SOURCE_TELKO_BASE = "PurchaseReceiptSourceTelkoBase";
    public static final String PURCHASE_SOURCE_TELKO_EPLUS = "PurchaseReceiptSourceTelkoEPlus";

    public static final int PURCHASE_NO_EXPIRY_SUBSCRIPTION_MIN_YEAR = 2999;

    @JsonProperty("transactionId")
    private String transactionId;

    @JsonProperty("productId")
    private String productId;

    @JsonProperty("purchaseSource")
    private String purchaseSource;

    @JsonProperty("subscriptionStart")
    private String subscriptionStart;

    @JsonProperty("subscriptionEnd")
    private String subscriptionEnd;

    /**
     * Typed as Object: receipts built here store the string from createRawReceipt or null, while
     * Jackson fills it with whatever structure the JSON holds.
     */
    @JsonProperty("rawReceipt")
    private Object rawReceipt;

    /**
     * Length of a trial in calendar days, added to the current time by createTrialReceipt.
     */
    private static final int TRIAL_EXPIRY_DAYS = 30;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReceiptResponse extends SanitizableModel {

        @JsonProperty("activePurchases")
        private List<Receipt> activePurchases;

        @JsonProperty("currentState")
        private String currentState;

        @JsonProperty("validUntil")
        private String validUntil;

        public List<Receipt> getActivePurchases() {
            return activePurchases;
        }

        public void setActivePurchases(List<Receipt> activePurchases) {
            this.activePurchases = activePurchases;
        }

        public String getCurrentState() {
            return currentState;
        }

        public void setCurrentState(String currentState) {
            this.currentState = currentState;
        }

        public String getValidUntil() {
            return validUntil;
        }

        public void setValidUntil(String validUntil) {
            this.validUntil = validUntil;
        }

        /**
         * Only currentState is required; activePurchases and validUntil may be null.
         */
        @Override
        public boolean sanitize() {
            if(currentState == null)
                return false;

            return true;
        }
    }

    /**
     * The product id comes from Subscription.getActiveProductId, not from the Purchase, and the
     * source is always Google Play.
     */
    public static Receipt createReceiptFromPurchase(Purchase purchase) {

        Receipt receipt = new Receipt();
        receipt.setTransactionId(purchase.getOrderId());
        receipt.setProductId(Subscription.getActiveProductId());
        receipt.setPurchaseSourceGooglePlay();

        long orderCreatedTime = purchase.getPurchaseTime();
        receipt.setSubscriptionStart(getUtcDate(new java.util.Date(orderCreatedTime)));

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(orderCreatedTime);

        // advance the end month by month until it lies in the future
        Date now = new Date();
        // Stops at the first monthly anniversary that is not before now: a purchase made 70 days
        // ago ends three months after the purchase time, and a purchase time at or after now
        // leaves the end equal to the start.
        while (calEnd.getTime().before(now)) {
            calEnd.add(Calendar.MONTH, 1);
        }

        receipt.setSubscriptionEnd(getUtcDate(calEnd.getTime()));
        receipt.setRawReceipt(createRawReceipt(purchase));

        return receipt;
    }

    /**
     * Formats in UTC with a numeric zone and then swaps the "+0000" suffix for "Z", so an instant
     * at 14:30 UTC ends in "T14:30:00Z"; getDateForUtcString reverses that swap when reading.
     */
    private static String getUtcDate(final java.util.Date date) {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date.getTime());
        final String utcDate = sdf.format(cal.getTime()).replace("+0000", "Z");
        return utcDate;
    }

    /**
     * Puts the purchase's original JSON as an escaped string under "receipt", next to its
     * "signature", giving JSON text rather than a nested object.
     */
    protected static String createRawReceipt(Purchase purchase) {
        return "{ \"receipt\":" + JSONObject.quote(purchase.getOriginalJson())
                + ", \"signature\": \"" + purchase.getSignature() + "\"}";
    }

    /**
     * Starts now and ends TRIAL_EXPIRY_DAYS calendar days later, both written in UTC; the trial
     * constants fill source and product id, a hashed time-based value fills the transaction id,
     * and no raw receipt is attached.
     */
    public static Receipt createTrialReceipt() {

        Receipt receipt = new Receipt();

        // The calendar uses the device's default time zone, so adding days keeps the local clock
        // time across a daylight-saving change.
        Calendar cal = Calendar.getInstance(Locale.GERMANY);

        String subStart = getUtcDate(cal.getTime());

        cal.add(Calendar.DATE, TRIAL_EXPIRY_DAYS);
        String subEnd = getUtcDate(cal.getTime());

        receipt.setSubscriptionStart(subStart);
        receipt.setSubscriptionEnd(subEnd);
        receipt.setPurchaseSourceTrial();
        receipt.setProductIdTrial();
        receipt.setTransactionIdTrial();
        receipt.setRawReceipt(null);

        return receipt;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseSource() {
        return purchaseSource;
    }

    public void setPurchaseSource(String purchaseSource) {
        this.purchaseSource = purchaseSource;
    }

    public Object getRawReceipt() {
        return rawReceipt;
    }

    public void setRawReceipt(Object rawReceipt) {
        this.rawReceipt = rawReceipt;
    }

    /**
     * Returns the same field as getRawReceipt, with no conversion.
     */
    public Object getRawReceiptJSON() {
        return rawReceipt;
    }

    public String getSubscriptionEnd() {
        return subscriptionEnd;
    }

    public void setSubscriptionEnd(String subscriptionEnd) {
        this.subscriptionEnd = subscriptionEnd;
    }

    public String getSubscriptionStart() {
        return subscriptionStart;
    }

    public void setSubscriptionStart(String subscriptionStart) {
        this.subscriptionStart = subscriptionStart;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Accepted only when transaction id, end, source and product id are all non-empty;
     * subscriptionStart and rawReceipt are optional.
     */
    @Override
    public boolean sanitize() {
        if (TextUtils.isEmpty(transactionId)
                || TextUtils.isEmpty(subscriptionEnd)
                || TextUtils.isEmpty(purchaseSource)
                || TextUtils.isEmpty(productId))
            return false;

        return true;
    }

    public void setProductIdTrial() {
        productId = PURCHASE_SOURCE_TRIAL;
    }

    public void setPurchaseSourceGooglePlay() {
        purchaseSource = PURCHASE_SOURCE_GOOGLE_PLAY;
    }

    public void setPurchaseSourceTrial() {
        purchaseSource = PURCHASE_SOURCE_TRIAL;
    }

    public void setTransactionIdTrial() {
        transactionId = getUniqueTrialId();
    }

    @Override
    public String toString() {
        return "Receipt - transactionId=" + transactionId + ", productId=" + productId +
                ", purchaseSource=" + purchaseSource + ", subStart=" + subscriptionStart + ", subEnd=" + subscriptionEnd;
    }

    /**
     * Hashes the current time in milliseconds joined with the default Object text of a new Random,
     * which includes its identity hash, so two calls in the same millisecond can still feed
     * different input.
     */
    private String getUniqueTrialId() {

        return Hasher.hash(Long.toString(System.currentTimeMillis()) + new Random().toString());
    }

    /**
     * Maps the source by exact match to a string resource; the trial source and any empty or
     * unrecognized value get the unknown label.
     */
    public String getPurchaseSourceDisplayText(Context context) {
        if (TextUtils.isEmpty(this.purchaseSource)) {
            return context.getString(R.string.lbl_source_unknown);
        }

        String displayText;
        if (Receipt.PURCHASE_SOURCE_GOOGLE_PLAY.equals(this.purchaseSource)) {
            displayText = context.getString(R.string.lbl_source_google_play);

        } else if (Receipt.PURCHASE_SOURCE_APP_STORE.equals(this.purchaseSource)) {
            displayText = context.getString(R.string.lbl_source_itunes);

        } else if (Receipt.PURCHASE_SOURCE_WIN_PHONE_STORE.equals(this.purchaseSource)) {
            displayText = context.getString(R.string.lbl_source_win8_phone);

        } else if (Receipt.PURCHASE_SOURCE_WIN_STORE.equals(this.purchaseSource)) {
            displayText = context.getString(R.string.lbl_source_win8_os);

        } else if (Receipt.PURCHASE_SOURCE_TELKO_EPLUS.equals(this.purchaseSource)) {

            displayText = context.getString(R.string.lbl_source_eplus);
        } else if (Receipt.PURCHASE_SOURCE_TELKO_BASE.equals(this.purchaseSource)) {
            displayText = context.getString(R.string.lbl_source_base);
        } else {
            displayText = context.getString(R.string.lbl_source_unknown);
        }

        return displayText;
    }

    /**
     * True only for sources containing the Google Play value; trial, other store and telco sources
     * return false.
     */
    public boolean isInternalSubscription() {

        String purchaseSource = this.getPurchaseSource();
        if (purchaseSource != null && !purchaseSource.isEmpty()) {

            if (purchaseSource.contains(Receipt.PURCHASE_SOURCE_GOOGLE_PLAY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" for empty input or when neither the UTC parser nor DateParser can read it;
     * otherwise shows day.month.year hours:minutes followed by "Uhr", in the device's default time
     * zone.
     */
    public static String formatDate(String dateStr) {

        if(TextUtils.isEmpty(dateStr))
            return "";

        Date date = getDateForUtcString(dateStr);

        if(date == null) {
            date = DateParser.getDateForString(dateStr);
            if(date == null)
                return "";
        }

        return getDateDisplayFormat(dateStr).format(date);
    }

    /**
     * Uses the same parse order as formatDate but returns the Date itself, or null when both
     * parsers fail.
     */
    public static Date getDateForString(String dateStr) {
        Date date = getDateForUtcString(dateStr);

        if(date == null) {
            date = DateParser.getDateForString(dateStr);
        }
        return date;
    }

    /**
     * Turns a trailing "Z" into "+0000" so the Z pattern accepts it; the offset in the text fixes
     * the instant, so the Berlin zone set here does not shift the result. On failure the stack
     * trace is printed and null is returned.
     */
    protected static Date getDateForUtcString(String dateStr) {
        Date date = null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

        try {
            dateStr = dateStr.replaceAll("Z$", "+0000");
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns a new instance on each call, so callers never share one SimpleDateFormat's mutable
     * state.
     */
    protected static SimpleDateFormat getDateDisplayFormat(String dateStr) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm 'Uhr'", Locale.GERMANY);
    }
}
