/*
 * Robolectric tests of MainActivity's ways in and its footer: a demo picture, a picked file path,
 * a shared ACTION_SEND stream, and photos with zero, one or two faces. Other tests cover undo,
 * redo and compare, and leaving with Back. Each test resets the FaceDataStore singleton and
 * first-run prefs in returningUser, opens the activity through open(), which waits for face
 * detection, and drives the footer with ToolScreen's helpers. Outcomes are read from the started
 * intents and request codes, dialogs, toasts and canvas pixels.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.clickFooter;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;

    @Before
    public void returningUser() {
        context = RuntimeEnvironment.getApplication();
        // a fresh process: nothing loaded yet
        FaceDataStore.getInstance().setLoaded(false);
        FaceDataStore.getInstance().setFaceCount(-1);
        AppPrefs.setFirstEditImage(context, false);
        AppPrefs.setFirstEnterApp(context, false);
    }

    private MainActivity open(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The wait always needs detection to be done. For exactly one face it also needs isLoaded;
        // with zero or two faces it ends once detection is done. A final 500 ms idle then lets the
        // UI settle.
        waitFor(() -> FaceDataStore.getInstance().isDetected()
                && (FaceDataStore.getInstance().getFaceCount() != 1 || FaceDataStore.getInstance().isLoaded()));
        idle(500);
        return activity;
    }

    private MainActivity openDemo() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", true);
        intent.putExtra("DEMO_PIC_RES", R.drawable.demo_1);
        return open(intent);
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 30 s wall-clock limit makes a stuck wait fail with "timed out" instead of hanging.
        // Each round advances the looper 10 ms and sleeps 10 ms so background threads can
        // progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void demoPictureMakeupFooterOpensTheFaceTool() {
        MainActivity activity = openDemo();

        clickFooter(activity, R.string.makeup);
        clickFooter(activity, R.string.lip_color);

        // Makeup and then lip colour must start ToolActivity for a result, with request code 300,
        // the LIP_COLOR tool key and a true DEMO_PIC_RES flag.
        ShadowActivity.IntentForResult started = nextStarted(activity, ToolActivity.class);
        assertEquals(300, started.requestCode);
        assertEquals(BeautyTool.LIP_COLOR, started.intent.getSerializableExtra("TOOL_KEY"));
        assertTrue(started.intent.getBooleanExtra("DEMO_PIC_RES", false));
    }

    @Test
    public void pickedPhotoIsShownAndItsCropAndRetouchToolsOpen() throws Exception {
        File photo = TestPhotos.save(TestPhotos.withFaces(600, 800, 1), context.getCacheDir(), "picked.jpg");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", false);
        intent.putExtra("URI_PIC_PATH", photo.getAbsolutePath());
        MainActivity activity = open(intent);
        Bitmap shown = shown(activity);
        // The 3:4 shape must survive whatever scaling is applied: for 600x800, 600*4 = 800*3 =
        // 2400.
        assertEquals(shown.getWidth() * 4, shown.getHeight() * 3);
        // The sample at the middle, 45% down, must have red above 180 and blue below 180. A blank
        // white or black canvas fails this, so the picked photo's pixels are on screen.
        int face = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 45 / 100);
        assertTrue(Color.red(face) > 180 && Color.blue(face) < 180);

        clickFooter(activity, R.string.crop);
        ShadowActivity.IntentForResult crop = nextStarted(activity, CropActivity.class);
        assertEquals(302, crop.requestCode);
        // Cancelling the crop returns the activity to its footer before the retouch path is tried.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        clickFooter(activity, R.string.retouch);
        clickFooter(activity, R.string.slim);
        ShadowActivity.IntentForResult tool = nextStarted(activity, ToolActivity.class);
        assertEquals(BeautyTool.SLIM, tool.intent.getSerializableExtra("TOOL_KEY"));
        // The default is true, so reading false shows the flag was put explicitly as false for a
        // picked photo.
        assertFalse(tool.intent.getBooleanExtra("DEMO_PIC_RES", true));
    }

    @Test
    public void sharedImageWithTwoFacesOpensFaceSelect() throws Exception {
        // A 1000x600 photo with two faces arrives as a file Uri in EXTRA_STREAM of an ACTION_SEND
        // intent.
        File photo = TestPhotos.save(TestPhotos.withFaces(1000, 600, 2), context.getCacheDir(), "shared.jpg");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(context, MainActivity.class);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));

        MainActivity activity = open(intent);

        ShadowActivity.IntentForResult started = nextStarted(activity, FaceSelectActivity.class);
        assertEquals(304, started.requestCode);
    }

    @Test
    public void photoWithoutFaceShowsNoFaceDialog() throws Exception {
        File photo = TestPhotos.save(TestPhotos.withFaces(600, 800, 0), context.getCacheDir(), "noface.jpg");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", false);
        intent.putExtra("URI_PIC_PATH", photo.getAbsolutePath());

        open(intent);

        // The no-face alert can appear after open() returns, so it is polled for.
        waitFor(() -> alertShown() != null);
        Dialog dialog = alertShown();
        assertEquals(context.getString(R.string.msg_no_face),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void firstEditMagicOnPhotoWithoutFaceTakesTheLoadingAway() throws Exception {
        // The first-edit flag is turned on for this test only, and the intent carries no
        // USED_DEMO_PIC extra.
        AppPrefs.setFirstEditImage(context, true);
        File photo = TestPhotos.save(TestPhotos.withFaces(600, 800, 0), context.getCacheDir(), "noface.jpg");
        MainActivity activity = open(new Intent(context, MainActivity.class).putExtra("URI_PIC_PATH", photo.getAbsolutePath()));
        // ShadowDialog keeps every dialog ever shown, so new dialogs are found by index past this
        // count.
        int alerts = ShadowDialog.getShownDialogs().size();

        clickFooter(activity, R.string.magic);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > alerts + 1);

        // the loading dialog, then the no-face message
        Dialog loading = ShadowDialog.getShownDialogs().get(alerts);
        // The ivGif view marks the loading dialog's layout.
        assertTrue(loading.findViewById(R.id.ivGif) != null);
        assertEquals(context.getString(R.string.msg_no_face),
                ((TextView) ShadowDialog.getShownDialogs().get(alerts + 1).findViewById(android.R.id.message)).getText().toString());
        // The loading dialog must be gone once the no-face message shows.
        assertFalse(loading.isShowing());
    }

    @Test
    public void undoRedoAndCompareShowTheRightPicture() {
        MainActivity activity = openDemo();
        View undo = activity.findViewById(R.id.history_btn_backward);
        View redo = activity.findViewById(R.id.history_btn_forward);

        // With only the original in history, undo changes nothing and only shows a toast.
        undo.performClick();
        assertEquals("Original Image", ShadowToast.getTextOfLatestToast());

        // a tool comes back with its edit in FaceDataStore, as ToolActivity leaves it
        clickFooter(activity, R.string.magic);
        ShadowActivity.IntentForResult tool = nextStarted(activity, ToolActivity.class);
        // A mutable copy, filled with red, stands for the tool's result. The tool's return is then
        // simulated with RESULT_OK.
        Bitmap edited = FaceDataStore.getInstance().getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        edited.eraseColor(Color.RED);
        FaceDataStore.getInstance().setCurrentBitmap(edited);
        shadowOf(activity).receiveResult(tool.intent, Activity.RESULT_OK, new Intent());
        idle(100);
        assertTrue(isRed(shown(activity)));

        View compare = activity.findViewById(R.id.history_btn_restore);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coord_restore).getVisibility());
        // While pressed, the canvas must leave the red edit. After ACTION_UP the red comes back
        // later, so it is polled for.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(isRed(shown(activity)));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> isRed(shown(activity)));

        // Undo leaves the red edit and redo brings it back.
        undo.performClick();
        assertFalse(isRed(shown(activity)));
        redo.performClick();
        assertTrue(isRed(shown(activity)));
    }

    @Test
    public void backLeavesSubMenuThenAsksAndLeavesToStartActivity() {
        MainActivity activity = openDemo();

        // from the Retouch or Makeup items, Back (the button or the key) brings the main footer back
        clickFooter(activity, R.string.retouch);
        activity.findViewById(R.id.btnBack).performClick();
        idle(100);
        assertEquals(null, alertShown());
        clickFooter(activity, R.string.makeup);
        activity.onBackPressed();
        idle(100);
        assertEquals(null, alertShown());
        RecyclerView footer = activity.findViewById(R.id.footer_menu);
        // The main footer is recognised by its eight items.
        assertEquals(8, footer.getAdapter().getItemCount());
        // The right arrow must be visible exactly when the footer can still scroll right.
        assertEquals(footer.canScrollHorizontally(1), activity.findViewById(R.id.iv_arrow_right).getVisibility() == View.VISIBLE);

        // At the top level Back asks first. Confirming must start StartActivity with CLEAR_TASK
        // and finish this activity.
        activity.findViewById(R.id.btnBack).performClick();
        Dialog dialog = alertShown();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first AlertDialog still showing. Dismissed dialogs stay in ShadowDialog's list,
     * hence the isShowing check; null when none is up.
     */
    private static Dialog alertShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Returns the raw bitmap and ignores any colour filter on the canvas.
     */
    private static Bitmap shown(MainActivity activity) {
        ImageView canvas = activity.findViewById(R.id.user_photo_canvas);
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }

    private static boolean isRed(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED;
    }
}
