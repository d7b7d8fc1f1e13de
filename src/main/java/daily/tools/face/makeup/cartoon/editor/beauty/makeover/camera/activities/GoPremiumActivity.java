/*
 * Premium purchase screen whose in-app billing handler lives in the shared FaceDataStore. onCreate
 * creates and initialises the handler before wiring the buttons, and onDestroy releases it.
 * Continue starts a purchase, restore re-checks purchases, and the close and limited buttons exit
 * without buying. The billing callbacks set the store's flipped flag, show a short toast and, on
 * success, set a "purchased" result before exiting.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.billing.PurchaseHandler;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BillingErrors;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

/**
 * Inapp purchase activity
 */
public class GoPremiumActivity extends BaseActivity implements View.OnClickListener, PurchaseHandler.PurchaseCallback {

    @Override
    public void onBackPressed() {
        //Disabled
    }

    /**
     * Returns to StartActivity in a fresh task and finishes this activity. When started for a
     * result (SaveActivity's HD quality), it only finishes, so the result reaches the caller.
     */
    void exitToStartActivity() {
        // The store's dirty flag is cleared on every exit path, both the early finish and the
        // restart.
        FaceDataStore.getInstance().dirty = false;
        if (getCallingActivity() != null) {
            finish();
            return;
        }
        Intent startIntent = new Intent(GoPremiumActivity.this, StartActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so StartActivity becomes
        // the only one and back cannot reach the editor screens.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startIntent);
        finish();
    }

    /**
     * Initiates the button clicks and semantics
     */
    void initViews() {
        //Buttons
        LinearLayout continueButton = findViewById(R.id.ll_continue);
        TextView limitedVersionButton = findViewById(R.id.tv_limited_version);
        LinearLayout restoreButton = findViewById(R.id.ll_restore);
        ImageView closeButton = findViewById(R.id.iv_close);

        /**
         * Close premium screen
         */
        closeButton.setOnClickListener(v -> exitToStartActivity());

        //Set listeners
        continueButton.setOnClickListener(this);
        limitedVersionButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        //Underline
        limitedVersionButton.setPaintFlags(limitedVersionButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Prepare IAB
     */
    void setupPurchaseHandler() {
        // The handler is kept in the shared store, so the purchase, restore and release calls
        // below all reach this same instance; init runs before any button can be clicked.
        FaceDataStore.getInstance().panel = new PurchaseHandler(this, this);
        FaceDataStore.getInstance().panel.init();
    }

    /**
     * 기본 버튼
     * Make the actual in app purchase of yearly SKU
     */
    void purchaseYearly() {
        if (FaceDataStore.getInstance().panel != null) {
            // Does nothing if the handler is null. The purchase result comes back through the
            // PurchaseCallback methods, not as a return value.
            FaceDataStore.getInstance().panel.purchase(this, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");
        }
    }

    /**
     * Limited Version 버튼
     * Exit without buying
     */
    void exitPremium() {
        exitToStartActivity();
    }

    /**
     * Restores earlier purchases
     */
    void restorePurchases() {
        if (FaceDataStore.getInstance().panel != null) {
            // Restore is done by calling the handler's resume, which then reports through
            // onPremiumChanged or onError.
            FaceDataStore.getInstance().panel.resume();
        }
    }

    /**
     * Method from OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Ids not listed are ignored; the close button has its own listener.
        switch (v.getId()) {
            case R.id.ll_continue:
                purchaseYearly();
                break;
            case R.id.tv_limited_version:
                exitPremium();
                break;
            case R.id.ll_restore:
                restorePurchases();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);
        setupPurchaseHandler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Release inapp billing
        if (FaceDataStore.getInstance().panel != null) {
            // Releases the handler held in the shared store when this activity is destroyed.
            FaceDataStore.getInstance().panel.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called with the premium state after purchases were checked
     */
    @Override
    public void onPremiumChanged(boolean premium) {
        // The flag is set before the try, so it is kept even if showing the toast throws.
        FaceDataStore.getInstance().flipped = premium;
        try {
            int millis = 2000;
            Style sty = new Style();
            SuperToast view = SuperActivityToast.create(this, sty, 1);
            // The text and the background color are both chosen by premium; the toast shows for
            // 2000 ms.
            view.setText((premium) ? getString(R.string.premium_message) : getString(R.string.premium_no_purchase));
            view.setDuration(millis);
            view.setFrame(2);
            //For Background Color
            view.setColor(PaletteUtils.getSolidColor((premium) ? "4CAF50" : "F44336"));
            //Runs when the toast is dismissed
            view.setOnDismissListener((view1, token) -> {
                // Only a premium result leaves the screen, after the toast is dismissed; otherwise
                // the user stays here to buy or exit.
                if (premium) {
                    Intent goPremiumIntent = new Intent();
                    goPremiumIntent.putExtra("purchased", true);
                    // The result is set before exitToStartActivity, so a caller that started this
                    // activity for a result receives RESULT_OK with "purchased" true.
                    setResult(Activity.RESULT_OK, goPremiumIntent);
                    exitToStartActivity();
                }
            });
            view.setAnimations(4);
            view.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Called when a purchase went through; marks premium and shows the premium message
     */
    @Override
    public void onNotPurchased() {
        // Sets flipped to true without a condition, unlike onPremiumChanged.
        FaceDataStore.getInstance().flipped = true;
        try {
            int millis = 2000;
            Style sty = new Style();
            SuperToast view = SuperActivityToast.create(this, sty, 1);
            view.setText(getString(R.string.premium_message));
            view.setDuration(millis);
            view.setFrame(2);
            //For Background Color
            view.setColor(PaletteUtils.getSolidColor("4CAF50"));
            //Runs when the toast is dismissed
            view.setOnDismissListener((view1, token) -> {
                // After the toast is dismissed, this always sets the "purchased" result and exits.
                Intent goPremiumIntent = new Intent();
                goPremiumIntent.putExtra("purchased", true);
                setResult(Activity.RESULT_OK, goPremiumIntent);
                exitToStartActivity();
            });
            view.setAnimations(4);
            view.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Called when billing reports an error
     */
    @Override
    public void onError(int errorCode) {
        // Any exception while building or showing the toast is logged and swallowed, so the
        // billing callback never throws.
        try {
            int millis = 2000;
            Style sty = new Style();
            SuperToast view = SuperActivityToast.create(this, sty, 1);
            // The code is turned into text by BillingErrors.describe and appended to the error
            // string; no exit follows, so the user can retry.
            view.setText(getString(R.string.in_app_billing_error) + " error code: " + BillingErrors.describe(errorCode));
            view.setDuration(millis);
            view.setFrame(2);
            //For Background Color
            view.setColor(PaletteUtils.getSolidColor("F44336"));
            view.setAnimations(4);
            view.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Billing callback; nothing to do here
     */
    @Override
    public void onBillingReady() {
    }
}
