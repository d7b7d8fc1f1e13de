/*
 * Base class for the app's screens. It keeps the screen on and hides the system bars unless
 * AppPrefs.isFirstEditImage returns true. It reapplies that on resume and on a repeating handler
 * loop, which onDestroy stops. It also handles activity results for request code 32459: it
 * forwards them to the shared FaceDataStore panel, and on response code 0 it records premium
 * status and notifies the registered PurchaseListener once.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BillingErrors;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {
   /**
    * Set by subclasses and called on every result for request code 32459 that carries data. It is
    * cleared after onPurchased, so one registration gets at most one success call.
    */
   protected BaseActivity.PurchaseListener purchaseListener = null;
   /**
    * Bound to the looper of the thread that creates the activity. The immersive loop posts through
    * it, and onDestroy clears everything queued on it.
    */
   private final Handler immersiveHandler = new Handler();

   /**
    * Called from onResume and from the repeating runnable. The flags are set again because plain
    * SYSTEM_UI_FLAG_IMMERSIVE, unlike the sticky variant, lets the bars stay visible after a swipe
    * until the flags are reapplied.
    */
   public void applyImmersiveMode() {
      if (!AppPrefs.isFirstEditImage(this)) {
         this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
               | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
               | View.SYSTEM_UI_FLAG_IMMERSIVE);
      }

   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Timber.i("RESULT / BASE requestCode %s, resultCode %s, data %s", requestCode, resultCode, data);
      // the billing library checks the purchase and answers through PurchaseHandler's callback
      if (requestCode == 32459 && FaceDataStore.getInstance().panel != null) {
         FaceDataStore.getInstance().panel.handleActivityResult(requestCode, resultCode, data);
      }
      // Without data no response code can be read, so nothing below runs, even for request code
      // 32459.
      if (data != null) {
         Timber.i("Intent data %s", data.getExtras());
         // A missing RESPONSE_CODE extra defaults to 0, which the branch below treats as a
         // successful purchase.
         int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
         String responseMessage = BillingErrors.describe(responseCode);
         Timber.i("Intent data responseCode %s - %s", responseCode, responseMessage);
         if (requestCode == 32459) {
            purchaseFlow: {
               try {
                  Timber.d("this.getClass().getSimpleName(): current_activity: %s", this.getClass().getSimpleName());
                  Timber.d("instanceof MainActivity: %s", this instanceof MainActivity);
                  Timber.d("instanceof StartActivity: %s", this instanceof StartActivity);
                  Timber.d("instanceof ToolActivity: %s", this instanceof ToolActivity);
                  Timber.d("instanceof FiltersActivity: %s", this instanceof FiltersActivity);
                  Timber.d("instanceof SettingActivity: %s", this instanceof SettingActivity);
                  // Runs before the result is checked, so the listener can restore immersive mode
                  // on its dialog for every outcome, failures included.
                  if (this.purchaseListener != null) {
                     this.purchaseListener.setImmersiveMode();
                  }

                  // Any non-zero code leaves through the labelled break without granting premium.
                  // Only code 7 shows the processing toast.
                  if (responseCode != 0) {
                     if (responseCode == 7) {
                        Timber.d("message: %s", "Your order is processing, your item will be available in a few minutes.");
                        Toast.makeText(this, "Your order is processing, your item will be available in a few minutes.", Toast.LENGTH_LONG).show();
                     }
                     break purchaseFlow;
                  }

                  // On success, the premium flag and date are written to AppPrefs before
                  // onPurchased runs, so a listener that reads the prefs already sees premium.
                  ActivityHelper.onPurchase(this, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");
                  String message = this.getString(R.string.premium_message);
                  Timber.d("message: %s", message);
                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                  FaceDataStore.getInstance().flipped = true;
                  AppPrefs.setPremium(this, true);
                  AppPrefs.setPremiumDate(this, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");
                  if (this.purchaseListener != null) {
                     this.purchaseListener.onPurchased("daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");
                     this.purchaseListener = null;
                  }

                  return;
               } catch (Exception e) {
                  Timber.e(e, "onActivityResult: PURCHASE_FLOW_REQUEST_CODE");
                  return;
               }
            }
         }
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Re-applies immersive mode every 1.5 seconds
      Runnable r = new Runnable() {
         public void run() {
            applyImmersiveMode();
            immersiveHandler.postDelayed(this, 1500L);
         }
      };
      immersiveHandler.post(r);

      // Applies to every subclass for as long as its window is shown.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   protected void onDestroy() {
      super.onDestroy();
      // The null token removes every pending post, which ends the self-reposting loop and drops
      // its reference to this activity.
      immersiveHandler.removeCallbacksAndMessages(null);
   }

   protected void onResume() {
      super.onResume();
      this.applyImmersiveMode();
   }

   /**
    * setImmersiveMode defaults to logging only, so an implementer has to supply only onPurchased.
    */
   public interface PurchaseListener {
      void onPurchased(String sku);

      default void setImmersiveMode() {
         Timber.d("setImmersiveMode");
      }
   }
}
