/*
 * Robolectric test of GoPremiumActivity with no store available: continue and restore must report
 * an error or no purchase and keep the screen open. The limited-version link and the close icon
 * must each return to StartActivity in a new, cleared task.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The flags must be exactly NEW_TASK and CLEAR_TASK, nothing more, and the activity must be
     * finishing.
     */
    private static void assertBackToStart(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumScreenButtonsEachActAndAnswerUnpaid() {
        GoPremiumActivity premium = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();

        // continue = buy the yearly plan: no store here, so no purchase flow (request 32459) starts
        premium.findViewById(R.id.ll_continue).performClick();
        idle(100);
        assertTrue(shows(premium, R.string.in_app_billing_error));
        assertNull(shadowOf(premium).getNextStartedActivityForResult());
        // Three seconds of looper time pass between presses so timed work from the earlier message
        // finishes first.
        idle(3000);

        premium.findViewById(R.id.ll_restore).performClick();
        idle(100);
        assertTrue(shows(premium, R.string.premium_no_purchase));
        idle(3000);
        // Neither answer may close the screen or mark the user premium.
        assertFalse(premium.isFinishing());
        assertFalse(AppPrefs.isUserPremium(premium));

        premium.findViewById(R.id.tv_limited_version).performClick();
        assertBackToStart(premium);

        // A second instance is built because the first is already finishing.
        GoPremiumActivity closed = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        closed.findViewById(R.id.iv_close).performClick();
        assertBackToStart(closed);
    }
}
