/*
 * Connects the app to an in-app billing library: init creates and starts a BillingProcessor with
 * this object as its event handler, library events are forwarded to a PurchaseCallback, and
 * premium status is written to AppPrefs. init must run before purchase, which uses the processor
 * without a null check; release, resume and handleActivityResult do nothing until it exists.
 * resume reloads owned purchases and tests a fixed series of subscription ids, reporting premium
 * on the first one still inside its period. The host activity hands its results to
 * handleActivityResult so the library can process them.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.billing;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import java.util.Calendar;
import java.util.Date;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

public class PurchaseHandler implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    private PurchaseCallback callback;
    private Activity activity;
    /**
     * Product id of the last purchase call, reset to empty by init; notifyResult saves it to
     * AppPrefs and passes it to tracking.
     */
    private String productId;

    public interface PurchaseCallback {
        void onPremiumChanged(boolean paid);
        void onBillingReady();
        void onError(int code);
        void onNotPurchased();
    }

    public PurchaseHandler(PurchaseCallback cb, Activity activity) {
        callback = cb;
        this.activity = activity;
    }

    public void init() {
        billingProcessor = BillingProcessor.newBillingProcessor(activity, "<keyy>", this);
        billingProcessor.initialize();
        productId = "";
        ErrorLogger.log("xxxxx");
    }

    public void release() {
        if(billingProcessor != null)
            billingProcessor.release();
    }

    public void resume() {
        if(billingProcessor != null) {
            // The reload runs before the ownership checks, which read the library's stored
            // transaction details.
            billingProcessor.loadOwnedPurchasesFromGoogle();
            checkOwnedProducts();
        }
    }

    public void purchase(Activity host, String productId) {
        this.productId = productId;
        // Without a Play Store connection the library starts nothing and reports nothing
        if (billingProcessor.isInitialized())
            billingProcessor.subscribe(host, productId);
        else
            onBillingError(Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED, null);
        // Tracked even when no flow was started and an error was reported instead.
        ActivityHelper.trackPurchaseStarted(host, productId);
    }

    public boolean handleActivityResult (int requestCode, int resultCode, Intent data) {
        // False before init, or when the library did not take the result.
        return billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }
    @Override public void onPurchaseHistoryRestored() { }
    @Override
    public void onBillingInitialized() {
        if(callback != null)
            callback.onBillingReady();
    }
    @Override
    public void onBillingError(int i, Throwable throwable) {
        // Error codes 1 and 3 are not reported to the callback
        if(callback != null && 1 != i && 3 != i) {
            callback.onError(i);
            ActivityHelper.trackBillingError(activity);
        }
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        // Passing false takes notifyResult's onNotPurchased branch, yet premium is still saved to
        // AppPrefs there.
        notifyResult(false);
    }

    private synchronized void checkOwnedProducts() {
        // Ids are tried in order and the chain stops at the first owned one, whose check has
        // already sent onPremiumChanged(true); false is sent only when all four fail.
        boolean params = isProductOwned("xxxxxxxxxxxxxxxxxxx");

        if(!params)
            params = isProductOwned("xxx");

        if(!params)
            params = isProductOwned("xxxxxxxxxxx");

        if(!params)
            params = isProductOwned("xxxxx");

        if(!params && callback != null)
            callback.onPremiumChanged(false);
    }

    private boolean isProductOwned(String id) {
        TransactionDetails txDetails = billingProcessor.getSubscriptionTransactionDetails(id);
        // Owned means the library holds transaction details for the id and isWithinPeriod accepts
        // their purchase time; if either fails the result is false and nothing is notified.
        if(txDetails != null && isWithinPeriod(txDetails.purchaseInfo.purchaseData.purchaseTime, id)) {
            notifyResult(true);
            return true;
        }
        return false;
    }

    // Whether the period of the given product, counted from the purchase date, is still running
    private boolean isWithinPeriod(Date purchaseDate, String id) {
        // Example: a purchase at noon on 15 March with a one-month id ends at noon on 15 April;
        // Calendar clamps day overflow, so 31 January plus one month ends on the last day of
        // February.
        final Date currentDate = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(purchaseDate);
        switch (id) {
            case "xxxxxxx":
                cal.add(Calendar.MONTH, 6);
                break;
            case "xxxxxx":
            case "xxx":
                cal.add(Calendar.YEAR, 1);
                break;
            case "xxxxxxxx":
                cal.add(Calendar.MONTH, 1);
                break;
            default:
                // Ids without a period are never within one, so isProductOwned reports them not
                // owned.
                return false;
        }
        // Strictly before: at the exact end instant the period counts as over.
        return currentDate.before(cal.getTime());
    }


    private void notifyResult(boolean result) {
        // Both branches store premium as true and record productId through setPremiumDate.
        AppPrefs.setPremium(activity, true);
        AppPrefs.setPremiumDate(activity, productId);
        if(callback != null)
            if(result) {
                callback.onPremiumChanged(true);
                ActivityHelper.trackPremiumActive(activity);
            } else {
                callback.onNotPurchased();
                ActivityHelper.trackPurchaseCompleted(activity, productId);
            }
    }

}
