package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding.WelcomeDialog;

import l.a.a_2;

class MainDismissListener implements WelcomeDialog.WelcomeDialogListener {
   final MainActivity activity;

   MainDismissListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDismiss() {
      a_2.a("onDismissPurchaseDialogListener");
      this.activity.onSkipped();
   }

   @Override
   public void onContinue() {
      this.activity.onWelcomeContinue();
   }
}
