/*
 * Checks that each makeup, reshape and sticker footer item starts ToolActivity with the right
 * TOOL_KEY. opens() taps an item, reads the recorded intent, then returns the editor to the front
 * with a cancelled result so the next tap lands on a resumed editor showing the same footer. The
 * makeup items come from the makeup sub-footer; a fresh editor is opened for the retouch ones.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.clickFooter;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's footers open the makeup, reshape and sticker tools in ToolActivity. */
@RunWith(RobolectricTestRunner.class)
public class ToolActivityMakeupEditorTest {

    private ActivityController<MainActivity> controller;
    private MainActivity editor;

    @Test
    public void footerItemsOpenTheirTools() {
        controller = ToolScreen.openEditor();
        editor = controller.get();
        // Stickers is on the main footer; tapping makeup then opens the makeup items.
        opens(R.string.stickers, BeautyTool.STICKER);
        clickFooter(editor, R.string.makeup);
        opens(R.string.lip_color, BeautyTool.LIP_COLOR);
        opens(R.string.lips_reshape, BeautyTool.LIPS);
        opens(R.string.eye, BeautyTool.EYE);
        opens(R.string.eye_color, BeautyTool.EYE_COLOR);
        opens(R.string.eye_shadow, BeautyTool.EYE_SHADOW);
        opens(R.string.eye_liner, BeautyTool.EYE_LINER);
        opens(R.string.eye_lash, BeautyTool.EYE_LASH);
        opens(R.string.eye_lid, BeautyTool.EYE_DOUBLE_LID);
        opens(R.string.eye_brow, BeautyTool.EYE_BROW);
        opens(R.string.eyebrow_reshape, BeautyTool.EYEBROW_RESHAPE);

        // A new editor starts from the main footer again so retouch can be opened.
        controller = ToolScreen.openEditor();
        editor = controller.get();
        clickFooter(editor, R.string.retouch);
        opens(R.string.slim, BeautyTool.SLIM);
        // Both the face-reshape and nose items start NOSE.
        opens(R.string.face_reshape, BeautyTool.NOSE);
        opens(R.string.nose, BeautyTool.NOSE);
    }

    /** Tapping the footer item starts ToolActivity with the tool; the tool comes back cancelled. */
    private void opens(int label, BeautyTool tool) {
        clickFooter(editor, label);
        Intent started = nextStarted(editor, ToolActivity.class).intent;
        assertEquals(tool, started.getSerializableExtra("TOOL_KEY"));
        controller.pause().stop();
        shadowOf(editor).receiveResult(started, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        idle(300);
    }
}
