/*
 * Adds slide animations to navigation. Starting another activity slides the new one in from the
 * right, while finish and back slide out to the right. Each override calls the framework method
 * first and then overridePendingTransition, which must follow the start or finish it applies to.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Intent;
import android.os.StrictMode;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

public class TransitionActivity extends BaseActivity {
   protected void animateIn() {
      this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
   }

   protected void animateOut() {
      this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
   }

   public void finish() {
      super.finish();
      this.animateOut();
   }

   public void onBackPressed() {
      super.onBackPressed();
      this.animateOut();
   }

   public void startActivity(Intent intent) {
      super.startActivity(intent);
      this.animateIn();
   }

   public void startActivityForResult(Intent intent, int requestCode) {
      // Replaces the process-wide VM policy with a freshly built one that enables no checks before
      // launching for a result. Plain startActivity does not do this.
      StrictMode.VmPolicy policy = (new StrictMode.VmPolicy.Builder()).build();
      StrictMode.setVmPolicy(policy);
      super.startActivityForResult(intent, requestCode);
      this.animateIn();
   }
}
