package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.help.dialogs;

import android.content.Intent;
import android.os.Looper;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    /** Opens the crop tool as MainActivity does and returns the help dialog it shows, if any. */
    private static HelpDialogFragment openCropHelp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (HelpDialogFragment) crop.getSupportFragmentManager().findFragmentByTag(HelpDialogFragment.class.getName());
    }

    @Test
    public void toolHelpShowsOnce() {
        FaceDataStore.getInstance().setCurrentBitmap(TestPhotos.withFaces(400, 300, 0));
        FaceDataStore.getInstance().setSourceBitmap(TestPhotos.withFaces(400, 300, 0));

        HelpDialogFragment help = openCropHelp();
        assertNotNull(help);
        assertTrue(help.getDialog().isShowing());
        assertNull(openCropHelp());
    }
}
