/*
 * Connects the onboarding WelcomeDialog to MainActivity. Dismissing the dialog calls onSkipped,
 * the same call MainPurchaseListener makes after a purchase, and continuing calls
 * onWelcomeContinue.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding.WelcomeDialog;

import timber.log.Timber;

class MainDismissListener implements WelcomeDialog.WelcomeDialogListener {
   final MainActivity activity;

   MainDismissListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDismiss() {
      Timber.d("onDismissPurchaseDialogListener");
      this.activity.onSkipped();
   }

   @Override
   public void onContinue() {
      this.activity.onWelcomeContinue();
   }
}
