/*
 * Covers the start screen: a demo thumbnail opens the editor with that picture, the screen
 * reapplies immersive flags on a timer that stops once it is destroyed, and a launcher start sends
 * non-premium users to the purchase intro. The launcher test builds the screens in sequence:
 * start, intro, store screen, then start again through a plain intent, which must not show the
 * intro. With premium set, a launcher start shows nothing either.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void demoPictureOpensTheEditorWithIt() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        LinearLayout demos = activity.findViewById(R.id.ll_demo_images);

        // Child 1 of the demo strip is the second thumbnail, so the editor must get demo_2 along
        // with USED_DEMO_PIC.
        demos.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("USED_DEMO_PIC", false));
        assertEquals(R.drawable.demo_2, started.getIntExtra("DEMO_PIC_RES", 0));
    }

    @Test
    public void destroyedScreenStopsReapplyingImmersiveMode() {
        AppPrefs.setFirstEditImage(RuntimeEnvironment.getApplication(), false);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        // The flags are zeroed, and 1600 ms later they are back at 3846, so the screen reapplies
        // them on a timer rather than only once.
        decor.setSystemUiVisibility(0);
        idle(1600);
        assertEquals(3846, decor.getSystemUiVisibility());

        // After destroy, zeroed flags stay zero for 3200 ms, twice the earlier wait, so no reapply
        // remains scheduled.
        controller.pause().stop().destroy();
        decor.setSystemUiVisibility(0);
        idle(3200);
        assertEquals(0, decor.getSystemUiVisibility());
    }

    @Test
    public void launcherOpensThePurchaseIntroUnlessPremium() {
        Context context = RuntimeEnvironment.getApplication();
        // Launcher action and category, as a home-screen start would send; with no premium this
        // leads to FirstPurchaseActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstPurchaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.drawable.ic_launcher, activity.getApplicationInfo().icon);

        // continue leads to the store screen, whose exit comes back here without the intro
        FirstPurchaseActivity intro = Robolectric.buildActivity(FirstPurchaseActivity.class, started).setup().get();
        // Back is ignored on the intro; only continue leaves it.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.ll_continue).performClick();
        assertEquals(GoPremiumActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // An explicit intent without the launcher category, as used to come back from the store
        // screen, starts nothing.
        activity = Robolectric.buildActivity(StartActivity.class, new Intent(context, StartActivity.class)).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With premium on, even a launcher start opens no intro.
        AppPrefs.setPremium(context, true);
        activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
