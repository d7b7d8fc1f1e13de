package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import com.braunster.tutorialview.TutorialActivity;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.MainActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.StartActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog.CustomDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A new user's first picture: the start screen's first demo picture opens the editor, which shows the welcome dialog. */
    private static MainActivity firstEdit() {
        // the footer's first-launch arrow pulse (FooterPanel's, repeated until the user scrolls) is left out
        AppPrefs.setFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((LinearLayout) start.findViewById(R.id.ll_demo_images)).getChildAt(0).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        waitFor(() -> FaceDataStore.getInstance().isDetected() && FaceDataStore.getInstance().isLoaded());
        idle(500);
        return main;
    }

    private static WelcomeDialog welcome() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WelcomeDialog);
        assertTrue(dialog.isShowing());
        return (WelcomeDialog) dialog;
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Waits for the next tutorial screen, taps its "Got it" and hands its result back; returns its request code. */
    private static int gotIt(MainActivity main) {
        ShadowActivity.IntentForResult shown = null;
        long end = SystemClock.uptimeMillis() + 10000;
        while ((shown == null || shown.requestCode < 0) && SystemClock.uptimeMillis() < end) {
            idle(100);
            shown = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull("no tutorial", shown);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shown.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        tutorial.findViewById(android.R.id.content).findViewsWithText(buttons, "Got it", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertTrue(tutorial.isFinishing());
        shadowOf(main).receiveResult(shown.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        return shown.requestCode;
    }

    @Test
    public void welcomeContinueTriesToBuyAndAnswersUnpaid() {
        MainActivity main = firstEdit();
        WelcomeDialog dialog = welcome();

        dialog.findViewById(R.id.welcome_continue_btn).performClick();
        idle(300);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_purchase_price).getVisibility());
        dialog.findViewById(R.id.welcome_continue_btn).performClick();
        idle(100);

        assertTrue(shows(main, main.getString(R.string.in_app_billing_error)));
        assertFalse(dialog.isShowing());
        assertFalse(AppPrefs.isUserPremium(main));
    }

    @Test
    public void skipRunsTheTutorialToItsEndAndTryNow() {
        MainActivity main = firstEdit();
        WelcomeDialog dialog = welcome();
        dialog.findViewById(R.id.welcome_continue_btn).performClick();
        dialog.findViewById(R.id.iv_icon_x).performClick();

        assertEquals(100, gotIt(main));
        // the showcased footer item opens its tool; the tool hands back an edited picture
        idle(500);
        ShadowActivity.IntentForResult tool = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ToolActivity.class.getName(), tool.intent.getComponent().getClassName());
        Bitmap edited = FaceDataStore.getInstance().getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        edited.eraseColor(Color.RED);
        FaceDataStore.getInstance().setCurrentBitmap(edited);
        shadowOf(main).receiveResult(tool.intent, Activity.RESULT_OK, null);

        assertEquals(103, gotIt(main));
        assertTrue(FaceDataStore.getInstance().getCurrentBitmap().getPixel(0, 0) != Color.RED);
        assertEquals(104, gotIt(main));
        assertEquals(Color.RED, FaceDataStore.getInstance().getCurrentBitmap().getPixel(0, 0));
        assertEquals(106, gotIt(main));
        idle(300);

        Dialog tryNow = ShadowDialog.getLatestDialog();
        assertTrue(tryNow instanceof CustomDialog && tryNow.isShowing());
        assertFalse(AppPrefs.isFirstEditImage(main));
        tryNow.findViewById(R.id.btn_try_now).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("USER_SAVED_IMAGE", false));
        assertTrue(main.isFinishing());
    }
}
