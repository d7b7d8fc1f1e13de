/*
 * Runs the editor and ToolActivity as a pair on the demo picture, with the retouch footer open
 * before each test. A footer item records an intent for ToolActivity carrying TOOL_KEY; the test
 * pauses and stops the editor, builds the tool screen from that intent itself, and taps cancel or
 * done. backToEditor then delivers the result and restarts the editor, as the system would.
 * changed(a, b, null) counts pixels that differ over the whole image, so 0 means the photo is
 * untouched.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolActivityRetouchTest.changed;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.clickFooter;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.nextStarted;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.shownIn;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor and ToolActivity together: the retouch footer opens the tools, ✗ and ✓ come back. */
@RunWith(RobolectricTestRunner.class)
public class ToolActivityEditorTest {

    /**
     * Kept so each test can pause, stop, restart and resume the editor around the tool screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity editor;

    @Before
    public void openDemoPicture() {
        controller = ToolScreen.openEditor();
        editor = controller.get();
        clickFooter(editor, R.string.retouch);
    }

    @Test
    public void everyRetouchItemOpensItsToolAndCancelKeepsThePhoto() {
        // Label-to-tool pairs; sharpen maps to DETAILS_FILTER and teeth to TEETH_WHITENING_MANUAL.
        Object[][] items = {
                {R.string.smooth, BeautyTool.SMOOTH}, {R.string.blemish, BeautyTool.BLEMISH},
                {R.string.skin_tone, BeautyTool.FACE_SKIN}, {R.string.teeth, BeautyTool.TEETH_WHITENING_MANUAL},
                {R.string.reshape, BeautyTool.RESHAPE}, {R.string.blur, BeautyTool.BLUR},
                {R.string.sharpen, BeautyTool.DETAILS_FILTER}, {R.string.eye_bag, BeautyTool.EYE_BAG},
                {R.string.eye_brighten, BeautyTool.EYE_BRIGHTEN}};
        // A copy, so the baseline stays fixed even if the shown bitmap is drawn on later.
        Bitmap before = shownIn(editor).copy(Bitmap.Config.ARGB_8888, false);
        for (Object[] item : items) {
            clickFooter(editor, (int) item[0]);
            Intent started = nextStarted(editor, ToolActivity.class).intent;
            // Stops the editor as Android does when the tool screen covers it.
            controller.pause().stop();
            assertEquals(item[1], started.getSerializableExtra("TOOL_KEY"));
            ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, started).setup().get();
            idle(300);
            tool.findViewById(R.id.footer_ib_cancel).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
            backToEditor(started, Activity.RESULT_CANCELED);
            // Cancel must leave both the store's current bitmap and the editor's displayed image
            // identical to the baseline.
            assertEquals(0, changed(FaceDataStore.getInstance().getCurrentBitmap(), before, null));
            assertEquals(0, changed(shownIn(editor), before, null));
        }
    }

    @Test
    public void applyReturnsTheEditAndUndoRestoresThePhoto() {
        Bitmap before = shownIn(editor).copy(Bitmap.Config.ARGB_8888, false);
        clickFooter(editor, R.string.eye_bag);
        Intent started = nextStarted(editor, ToolActivity.class).intent;
        controller.pause().stop();
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, started).setup().get();
        idle(300);
        // The eye-bag tool changes the picture as soon as it opens, before any input.
        Bitmap edited = shownIn(tool).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(changed(edited, before, null) > 0);

        tool.findViewById(R.id.footer_ib_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        backToEditor(started, Activity.RESULT_OK);
        // After done the editor shows exactly the tool's edited image.
        assertEquals("the editor shows the edit", 0, changed(shownIn(editor), edited, null));

        // The history back button restores the photo as it was before the tool.
        editor.findViewById(R.id.history_btn_backward).performClick();
        idle(300);
        assertEquals("undo brings the photo back", 0, changed(shownIn(editor), before, null));
    }

    /** The editor comes back to the front with the tool's result. */
    private void backToEditor(Intent started, int resultCode) {
        shadowOf(editor).receiveResult(started, resultCode, null);
        controller.restart().resume();
        idle(300);
    }
}
