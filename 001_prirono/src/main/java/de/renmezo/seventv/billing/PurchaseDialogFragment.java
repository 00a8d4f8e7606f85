/*
 * Provides one non-cancelable dialog fragment for every billing message, selected by the integer
 * dialogType that newInstance passes to the inherited putDialogArgs. buildDialog returns a
 * progress spinner for DIALOG_PROGRESS and an alert for every other type. The alert's title,
 * message and button labels are each looked up by type, and a negative button is added only for
 * types that offer a choice. Button clicks do not call the managers directly. Instead they post
 * NavigationEvents on the default EventBus, where the registered billing managers react. For
 * example, retry after an inventory error posts MenuCloseEvent, which InAppBillingManager answers
 * by reconnecting.
 */
package de.renmezo.seventv.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.TypedDialogFragment;
import de.renmezo.seventv.events.NavigationEvents;

public class PurchaseDialogFragment extends TypedDialogFragment
{
    /**
     * These type codes are compared in every switch below, so each value must stay unique. The
     * shown codes cover 0 through 16.
     */
    public static final int DIALOG_NO_CONNECTION = 1;
    public static final int DIALOG_UNKNOWN_ERROR = 0;
    public static final int DIALOG_SERVICE_DISCONNECTED = 2;
    public static final int DIALOG_NO_NONCE_GENERATED = 3;
    public static final int DIALOG_VERIFY_ERROR = 4;
    public static final int DIALOG_NOT_INITIALIZED = 5;
    public static final int DIALOG_ITEM_ALREADY_OWNED = 6;
    public static final int DIALOG_ERROR_BUYING = 7;
    public static final int DIALOG_PROGRESS = 8;
    public static final int DIALOG_SUCCESSFUL_BUY = 9;
    public static final int DIALOG_INVENTORY_ERROR = 10;
    public static final int DIALOG_NO_NETWORK = 11;
    public static final int DIALOG_NO_ACTIVE_SUB = 12;
    public static final int DIALOG_CONFIRM_BUY = 13;
    public static final int DIALOG_VIDEO_TO_SUB_FROM_BUTTON = 14;
    public static final int DIALOG_ASYNC_PROGRESS = 15;
    public static final int DIALOG_PENDING_PURCHASE = 16;

    /**
     * Bundle key for the order id that the verification error message shows.
     * SubscriptionPurchaseManager fills it when a purchase fails verification.
     */
    public static final String KEY_PURCHASE_ERROR_ORDER_ID = "key_purchase_order_id";

    /**
     * BaseBillingManager.showDialog uses this shared tag to find and replace an existing dialog,
     * so dialogs shown through it never stack.
     */
    public static final String TAG = PurchaseDialogFragment.class.getName();

    /**
     * Any extra values the dialog reads later, such as the order id or the product title and
     * price, must be in args.
     */
    public static PurchaseDialogFragment newInstance(int type, Bundle args)
    {
        PurchaseDialogFragment dialog = new PurchaseDialogFragment();
        putDialogArgs(type, args, dialog);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // its buttons. Types without a negative button can be left only through the positive one.
        setCancelable(false);
    }

    /**
     * Every alert gets a positive button, and its label and action both depend on dialogType.
     */
    protected Dialog createErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(buildMessage())
                .setTitle(buildTitle())
                .setPositiveButton(getPositiveLabelRes(), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onPositiveClick(dialog, id);
                    }
                });
        // Only these seven types get a negative button. For example, DIALOG_SERVICE_DISCONNECTED
        // shows just OK.
        switch (dialogType)
        {
            case DIALOG_UNKNOWN_ERROR:
            case DIALOG_NO_CONNECTION:
            case DIALOG_INVENTORY_ERROR:
            case DIALOG_NO_NETWORK:
            case DIALOG_CONFIRM_BUY:
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
            case DIALOG_ERROR_BUYING:
                builder.setNegativeButton(getNegativeLabelRes
                        (), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onNegativeClick(dialog, id);
                    }
                });
                break;
            case DIALOG_SERVICE_DISCONNECTED:
            case DIALOG_NO_NONCE_GENERATED:
            case DIALOG_NOT_INITIALIZED:
            case DIALOG_ITEM_ALREADY_OWNED:
            case DIALOG_VERIFY_ERROR:
            case DIALOG_NO_ACTIVE_SUB:
            case DIALOG_ASYNC_PROGRESS:
            case DIALOG_PENDING_PURCHASE:
            default:
                break;
        }
        return builder.create();
    }

    @Override
    protected Dialog buildDialog()
    {
        Dialog dialog;
        // DIALOG_PROGRESS gets a spinner with no buttons. Every other value, including codes not
        // listed here, falls through to the alert.
        switch (dialogType)
        {
            case PurchaseDialogFragment.DIALOG_PROGRESS:
                dialog = createProgressDialog();
                break;
            case PurchaseDialogFragment.DIALOG_CONFIRM_BUY:
            default:
                dialog = createErrorDialog();
                break;
        }
        return dialog;
    }

    /**
     * The same cancel label is used for every type that has a negative button.
     */
    protected int getNegativeLabelRes()
    {
        return R.string.alert_dialog_cancel;
    }

    /**
     * An absent or empty order id is replaced by a placeholder, so the verification message always
     * has a value to format.
     */
    protected String getOrderId()
    {
        Bundle args = getArguments();
        String orderId = args.getString(KEY_PURCHASE_ERROR_ORDER_ID);
        if (TextUtils.isEmpty(orderId))
        {
            return "<orderId not available>";
        }
        return orderId;
    }

    /**
     * The four error types with a retry label are the ones whose positive click posts an event
     * that a shown manager answers with a new connection attempt. DIALOG_CONFIRM_BUY gets its own
     * confirm label. Every other type, and any unknown code, gets OK.
     */
    protected int getPositiveLabelRes()
    {
        int id;
        switch (dialogType)
        {
            case DIALOG_INVENTORY_ERROR:
            case DIALOG_ERROR_BUYING:
            case DIALOG_NO_CONNECTION:
            case DIALOG_NO_NETWORK:
                id = R.string.purchase_dialog_btn_retry;
                break;
            case DIALOG_CONFIRM_BUY:
                id = R.string.purchase_dialog_confirm_btn;
                break;
            case DIALOG_SERVICE_DISCONNECTED:
                id = R.string.alert_dialog_ok;
                break;
            case DIALOG_NO_NONCE_GENERATED:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_VERIFY_ERROR:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_NOT_INITIALIZED:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_ITEM_ALREADY_OWNED:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_PROGRESS:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_SUCCESSFUL_BUY:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_NO_ACTIVE_SUB:
                id = R.string.alert_dialog_ok;
                break;
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
                id = R.string.alert_dialog_ok;
                break;
            case PurchaseDialogFragment.DIALOG_ASYNC_PROGRESS:
                id = R.string.alert_dialog_ok;
                break;
            case DIALOG_PENDING_PURCHASE:
                id = R.string.alert_dialog_ok;
                break;
            default:
                id = R.string.alert_dialog_ok;
                break;
        }
        return id;
    }

    /**
     * The dialog is dismissed first. Only the confirm and pending-purchase types then post
     * BackPressEvent, and every other type just closes.
     */
    protected void onNegativeClick(final DialogInterface dialog, int id)
    {
        dialog.dismiss();

        switch (dialogType)
        {
            case DIALOG_CONFIRM_BUY:
                EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
                break;
            case DIALOG_PENDING_PURCHASE:
                EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
                break;
            case DIALOG_UNKNOWN_ERROR:
            case DIALOG_INVENTORY_ERROR:
            case DIALOG_ERROR_BUYING:
            case DIALOG_NO_CONNECTION:
            case DIALOG_NO_NETWORK:
            case DIALOG_SERVICE_DISCONNECTED:
            case DIALOG_NO_NONCE_GENERATED:
            case DIALOG_VERIFY_ERROR:
            case DIALOG_NOT_INITIALIZED:
            case DIALOG_ITEM_ALREADY_OWNED:
            case DIALOG_PROGRESS:
            case DIALOG_SUCCESSFUL_BUY:
            case DIALOG_NO_ACTIVE_SUB:
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
            default:
                break;
        }
    }

    /**
     * The event is posted before the dialog is dismissed. Types without a case here only close.
     */
    protected void onPositiveClick(final DialogInterface dialog, int id)
    {
        switch (dialogType)
        {
            // ResetEvent makes SubscriptionPurchaseManager call connectToGoogle again.
            case PurchaseDialogFragment.DIALOG_NO_CONNECTION:
            case PurchaseDialogFragment.DIALOG_NO_NETWORK:
                EventBus.getDefault().post(new NavigationEvents.ResetEvent());
                break;
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
                EventBus.getDefault().post(new NavigationEvents.ScreenChangeEvent());
                break;
            // LoginEvent makes SubscriptionPurchaseManager disconnect.
            case DIALOG_SUCCESSFUL_BUY:
                EventBus.getDefault().post(new NavigationEvents.LoginEvent());
                break;
            case DIALOG_ERROR_BUYING:
                // RefreshEvent also makes SubscriptionPurchaseManager reconnect.
                EventBus.getDefault().post(new NavigationEvents.RefreshEvent());
                break;
            case DIALOG_CONFIRM_BUY:
                // MenuOpenEvent makes SubscriptionPurchaseManager check for running async work
                // before verifying the base subscription.
                EventBus.getDefault().post(new NavigationEvents.MenuOpenEvent());
                break;
            case DIALOG_INVENTORY_ERROR:
                // MenuCloseEvent makes InAppBillingManager call startConnecting, which restarts
                // the purchase query.
                EventBus.getDefault().post(new NavigationEvents.MenuCloseEvent());
                break;
            case DIALOG_ASYNC_PROGRESS:
                EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    /**
     * The spinner is indeterminate and cannot be cancelled, matching the fragment's own
     * setCancelable(false).
     */
    private Dialog createProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(progressMessage());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Type-specific error text takes priority. Types for which getErrorMessage returns null fall
     * back to buildDefaultMessage, which itself returns null for types such as
     * DIALOG_UNKNOWN_ERROR.
     */
    private String buildMessage()
    {
        String errorMessage = getErrorMessage();
        if (TextUtils.isEmpty(errorMessage))
        {
            return buildDefaultMessage();
        }
        else
        {
            return errorMessage;
        }
    }

    /**
     * Types not listed here, such as DIALOG_SERVICE_DISCONNECTED or DIALOG_PENDING_PURCHASE, get
     * the general error title.
     */
    private String buildTitle()
    {
        String title;
        switch (dialogType)
        {
            case PurchaseDialogFragment.DIALOG_UNKNOWN_ERROR:
            case PurchaseDialogFragment.DIALOG_ERROR_BUYING:
            case PurchaseDialogFragment.DIALOG_INVENTORY_ERROR:
                title = getActivity().getString(R.string.purchase_dialog_error_general);
                break;
            case PurchaseDialogFragment.DIALOG_NO_CONNECTION:
                title = getActivity().getString(R.string.purchase_dialog_error_connect_title);
                break;
            case PurchaseDialogFragment.DIALOG_CONFIRM_BUY:
                title = getActivity().getString(R.string.purchase_dialog_confirm_title);
                break;
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
                title = getActivity().getString(R.string.trial_dialog_title);
                break;
            case PurchaseDialogFragment.DIALOG_SUCCESSFUL_BUY:
                title = getActivity().getString(R.string.purchase_dialog_successful_title);
                break;
            case PurchaseDialogFragment.DIALOG_NO_ACTIVE_SUB:
                title = getActivity().getString(R.string.purchase_dialog_info_title);
                break;
            default:
                title = getActivity().getString(R.string.purchase_dialog_error_general);
        }
        return title;
    }

    private String getErrorMessage()
    {
        String errorMessage;

        switch (dialogType)
        {
            case PurchaseDialogFragment.DIALOG_NO_CONNECTION:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_connect_to_google);
                break;
            case PurchaseDialogFragment.DIALOG_SERVICE_DISCONNECTED:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_service_connection_lost);
                break;
            case PurchaseDialogFragment.DIALOG_NO_NONCE_GENERATED:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_nonce_gen);
                break;
            case PurchaseDialogFragment.DIALOG_VERIFY_ERROR:
            case PurchaseDialogFragment.DIALOG_NOT_INITIALIZED:
                // Both types share one format string filled with getOrderId. For example, a
                // missing order id inserts the placeholder text.
                errorMessage = String.format(getActivity().getString(R.string.purchase_dialog_error_verification_failure), getOrderId());
                break;
            case PurchaseDialogFragment.DIALOG_ITEM_ALREADY_OWNED:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_already_owned);
                break;
            case DIALOG_ERROR_BUYING:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_buying);
                break;
            case PurchaseDialogFragment.DIALOG_INVENTORY_ERROR:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_inventory_fetching);
                break;
            case PurchaseDialogFragment.DIALOG_NO_NETWORK:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_no_network);
                break;
            case PurchaseDialogFragment.DIALOG_ASYNC_PROGRESS:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_purchase_async_not_finished);
                break;
            case PurchaseDialogFragment.DIALOG_PENDING_PURCHASE:
                errorMessage = getActivity().getString(R.string.purchase_dialog_error_fetch_purchases_sync);
                break;
            case PurchaseDialogFragment.DIALOG_UNKNOWN_ERROR:
            case PurchaseDialogFragment.DIALOG_PROGRESS:
            case PurchaseDialogFragment.DIALOG_SUCCESSFUL_BUY:
            case PurchaseDialogFragment.DIALOG_NO_ACTIVE_SUB:
            case PurchaseDialogFragment.DIALOG_CONFIRM_BUY:
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
            default:
                // A null here sends buildMessage on to buildDefaultMessage.
                errorMessage = null;
                break;
        }

        return errorMessage;
    }

    /**
     * Returns null for any type without a case, which includes every type that already has error
     * text.
     */
    private String buildDefaultMessage()
    {
        String message = null;
        switch (dialogType)
        {
            case DIALOG_SUCCESSFUL_BUY:
                message = getActivity().getString(R.string.purchase_dialog_successful);
                break;
            case DIALOG_NO_ACTIVE_SUB:
                message = getActivity().getString(R.string.purchase_dialog_restore_no_subs);
                break;
            case DIALOG_CONFIRM_BUY:
                // The caller's bundle must carry the product title and price under these two keys,
                // and they are formatted in the order title, then price. handleLogin passes its
                // extras here.
                Bundle args = getArguments();
                String price = args.getString("key_last_product_pricing");
                String title = args.getString("key_last_product_title");
                message = String.format(getActivity().getString(R.string.purchase_dialog_confirm_message), title, price);
                break;
            case DIALOG_VIDEO_TO_SUB_FROM_BUTTON:
                message = getActivity().getString(R.string.trial_dialog_message);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Returns a fixed literal rather than a string resource.
     */
    private String progressMessage()
    {
        return "Purchase Progress test";
    }
}
