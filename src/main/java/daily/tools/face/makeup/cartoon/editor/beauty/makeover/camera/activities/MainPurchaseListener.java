/*
 * MainActivity's listener for BaseActivity's purchase results. It reapplies immersive mode to the
 * onboarding dialog on every result, and on success closes that dialog and carries on through
 * onSkipped, as a dismissal does.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.DialogUtils;

import timber.log.Timber;

class MainPurchaseListener implements BaseActivity.PurchaseListener {
   final MainActivity activity;

   MainPurchaseListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPurchased(String sku) {
      Timber.d("onUserIsPremium! welcomeDialog from MainActivity");
      this.activity.onboardingDialog.dismiss();
      this.activity.onSkipped();
   }

   @Override
   public void setImmersiveMode() {
      DialogUtils.setImmersiveMode(this.activity.onboardingDialog);
   }
}
