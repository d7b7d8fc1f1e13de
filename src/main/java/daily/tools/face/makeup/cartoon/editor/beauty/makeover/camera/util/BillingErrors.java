/*
 * Maps a billing library response or error code to a log-friendly string: the raw number followed
 * by a short English label in brackets, so a log line always keeps the exact code even when the
 * label is vague. The codes come from the library's Constants in two groups, the store's response
 * results and the library's own error codes, and anything else is labelled unknown. Nothing is
 * thrown and no state is kept.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import com.anjlab.android.iab.v3.Constants;

/**
 * Text for the response and error codes that the billing library reports.
 */
public class BillingErrors {

    /**
     * Every branch starts with the number itself, so for an unlisted code n the result is "n
     * (unknown)". Java requires case constants to be distinct, so the two groups never overlap
     * here; adding a constant whose value is already listed would stop this from compiling.
     */
    public static String describe(int responseCode) {
        switch (responseCode) {
            case Constants.BILLING_RESPONSE_RESULT_OK:
                return responseCode + " (OK)";
            case Constants.BILLING_RESPONSE_RESULT_USER_CANCELED:
                return responseCode + " (user canceled)";
            case Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                return responseCode + " (service unavailable)";
            case Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return responseCode + " (billing unavailable)";
            case Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return responseCode + " (item unavailable)";
            case Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return responseCode + " (developer error)";
            case Constants.BILLING_RESPONSE_RESULT_ERROR:
                return responseCode + " (error)";
            case Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return responseCode + " (item already owned)";
            case Constants.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return responseCode + " (item not owned)";
            case Constants.BILLING_ERROR_FAILED_LOAD_PURCHASES:
                return responseCode + " (failed to load purchases)";
            case Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE:
                return responseCode + " (failed to start the purchase)";
            case Constants.BILLING_ERROR_INVALID_SIGNATURE:
                return responseCode + " (invalid signature)";
            case Constants.BILLING_ERROR_LOST_CONTEXT:
                return responseCode + " (lost context)";
            case Constants.BILLING_ERROR_INVALID_MERCHANT_ID:
                return responseCode + " (invalid merchant id)";
            case Constants.BILLING_ERROR_INVALID_DEVELOPER_PAYLOAD:
                return responseCode + " (invalid developer payload)";
            case Constants.BILLING_ERROR_OTHER_ERROR:
                return responseCode + " (other error)";
            case Constants.BILLING_ERROR_CONSUME_FAILED:
                return responseCode + " (consume failed)";
            case Constants.BILLING_ERROR_SKUDETAILS_FAILED:
                return responseCode + " (product details failed)";
            case Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED:
                return responseCode + " (could not reach the Play Store)";
            // Also catches codes added to the library after this list, so a new code is logged
            // with its number rather than failing.
            default:
                return responseCode + " (unknown)";
        }
    }
}
