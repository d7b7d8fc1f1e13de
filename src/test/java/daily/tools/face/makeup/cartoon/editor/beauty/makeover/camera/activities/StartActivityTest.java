package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Intent;
import android.widget.LinearLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void demoPictureOpensTheEditorWithIt() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        LinearLayout demos = activity.findViewById(R.id.ll_demo_images);

        demos.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("USED_DEMO_PIC", false));
        assertEquals(R.drawable.demo_2, started.getIntExtra("DEMO_PIC_RES", 0));
    }
}
