/*
 * Opens ToolActivity in Robolectric as the editor would and drives it as a user does. open first
 * fills the FaceDataStore singleton with the picture, a single detected face and its tracking,
 * then builds the activity, which reads that store, so this order is needed. The instance methods
 * map bitmap points through the canvas's image matrix into view touches, and each ends by idling
 * the main looper so the UI catches up. The static helpers serve editor tests too: opening
 * MainActivity, tapping its footer and catching the next started activity. Waits combine looper
 * clock time (idle) with real sleeps (pause), because detection and painting also run on other
 * threads.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolActivityRetouchTest.changed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ToolActivity as the editor opens it on a detected and tracked picture, and the user's gestures
 * on it (shared test helper).
 */
final class ToolScreen {

    final ToolActivity activity;
    /** The picture as the editor handed it over. */
    final Bitmap original;
    /**
     * The selected face after detection and tracking; jobs read its shape bounds and landmark
     * points.
     */
    final FaceResult face;

    private ToolScreen(ToolActivity activity, Bitmap original, FaceResult face) {
        this.activity = activity;
        this.original = original;
        this.face = face;
    }

    /** The demo picture the start screen offers. */
    static Bitmap demoPicture() {
        return BitmapFactory.decodeResource(ApplicationProvider.getApplicationContext().getResources(), R.drawable.demo_1);
    }

    /** A photo with one face and a photo's grain (a warp shows anywhere on it). */
    static Bitmap photo() {
        Bitmap photo = TestPhotos.withFaces(360, 480, 1);
        // A fixed seed gives the same grain every run.
        Random random = new Random(7);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                // Each pixel's three channels shift by the same n in -10..10, then clamp to
                // 0..255.
                int c = photo.getPixel(x, y), n = random.nextInt(21) - 10;
                photo.setPixel(x, y, Color.rgb(clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n)));
            }
        }
        return photo;
    }

    /**
     * The editor's state after detecting and tracking the picture (MainActivity.detectFaces,
     * initMakeupFaces), then ToolActivity started with the editor's extras.
     */
    static ToolScreen open(BeautyTool tool, Bitmap picture, boolean demo) {
        Context context = ApplicationProvider.getApplicationContext();
        // OpenCV's native code must load before any Mat is made.
        assertTrue(OpenCVLoader.initDebug());
        FaceDataStore store = FaceDataStore.getInstance();
        // The store is a singleton that outlives each test, so orientation is reset each time.
        store.rotationDegrees = 0;
        store.mirrored = false;
        store.setCurrentBitmap(picture);
        store.setSourceBitmap(picture);
        Mat rgba = new Mat();
        Mat rgb = new Mat();
        Utils.bitmapToMat(picture, rgba, false);
        // The engine is given a three-channel RGB Mat, so the alpha channel is dropped.
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        // The engine fills up to ten reset slots and returns how many faces it found.
        FaceResult[] results = new FaceResult[10];
        for (int i = 0; i < results.length; i++) {
            results[i] = new FaceResult();
            results[i].reset();
        }
        int count = SelfixApp.getFaceEngine(context).detectFaces(rgb.getNativeObjAddr(), results);
        assertEquals("the picture has one face", 1, count);
        store.setFaceResults(results, count);
        store.setSelectedFace(0);
        store.setDetected(true);
        // Only the selected face is tracked.
        SelfixApp.getTrackingEngine().trackFaces(rgb.getNativeObjAddr(), new FaceResult[]{store.getSelectedFaceResult()}, 1, 0, false);
        store.setLoaded(true);

        Intent intent = new Intent(context, ToolActivity.class)
                .putExtra("TOOL_KEY", tool).putExtra("FINGERSIZE_KEY", 35f).putExtra("DEMO_PIC_RES", demo);
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
        // Bitmap.copy makes a new bitmap, so the baseline keeps the handed-over pixels whatever
        // later happens to picture.
        ToolScreen screen = new ToolScreen(activity, picture.copy(Bitmap.Config.ARGB_8888, false), store.getSelectedFaceResult());
        // Looper time for the tool's first render.
        screen.idle(600);
        return screen;
    }

    /** The photo on screen. */
    Bitmap shown() {
        return shownIn(activity);
    }

    /** The photo on the screen of activity (the editor's or a tool's). */
    static Bitmap shownIn(Activity activity) {
        ImageView canvas = activity.findViewById(R.id.user_photo_canvas);
        // Expects the canvas to hold a BitmapDrawable.
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }

    Bitmap snapshot() {
        // A copy freezes the pixels while the shown bitmap keeps changing.
        return shown().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The tool left a visible edit; ✓ returns RESULT_OK and hands the shown edit to the editor's store. */
    void assertApplyHandsTheEditToTheEditor() {
        Bitmap edited = snapshot();
        assertTrue("the tool left a visible edit", changed(edited, original, null) > 0);
        activity.findViewById(R.id.footer_ib_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The store's current bitmap must match what was shown, within changed's tolerance.
        assertEquals(0, changed(FaceDataStore.getInstance().getCurrentBitmap(), edited, null));
    }

    /** Drags the slider to progress, as the user does. */
    void slide(int progress) {
        SeekBar bar = activity.findViewById(R.id.indicator_seekbar);
        float y = bar.getHeight() / 2f;
        // The usable track excludes the padding; x = padding + track × progress / 100, assuming a
        // maximum of 100. With width 300 and padding 20 on each side, progress 30 lands at 20 + 78
        // = 98.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + track * bar.getProgress() / 100f;
        float to = bar.getPaddingLeft() + track * progress / 100f;
        long down = SystemClock.uptimeMillis();
        // The thumb moves via the midpoint to the target, and the UP repeats the target.
        float[] xs = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        // The drag must land exactly on the requested progress.
        assertEquals(progress, bar.getProgress());
        idle(200);
    }

    /** A one-finger gesture through the given bitmap points, on the photo as the user sees it. */
    void stroke(float[][] points) {
        TouchImageView canvas = activity.findViewById(R.id.user_photo_canvas);
        Matrix matrix = canvas.getImageMatrix();
        long down = SystemClock.uptimeMillis();
        // This runs one extra pass, which reuses the last point for the UP; events are 20 ms
        // apart.
        for (int i = 0; i <= points.length; i++) {
            float[] xy = points[Math.min(i, points.length - 1)].clone();
            matrix.mapPoints(xy);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, xy[0], xy[1], 0);
            canvas.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(100);
    }

    /** A tap at (x, y) of view. */
    void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one time, a tap with no movement.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(100);
    }

    int progress() {
        return ((SeekBar) activity.findViewById(R.id.indicator_seekbar)).getProgress();
    }

    void clickTab(int position) {
        // Clicks the tab's label view inside the row, not the row itself.
        item(R.id.hrv_tabs, position).findViewById(R.id.tv_tab).performClick();
        idle(200);
    }

    /** Taps row position of the list (scrolled into view first). */
    void click(int listId, int position) {
        item(listId, position).performClick();
        idle(200);
    }

    View item(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // After the scroll, idling lets the row be laid out; otherwise no holder is found and the
        // assertion fails.
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the editor's footer item with this label, as the user does. */
    static void clickFooter(Activity editor, int label) {
        RecyclerView footer = editor.findViewById(R.id.footer_menu);
        String text = editor.getString(label);
        // Scrolls through every position, comparing each row's title with the label's string; the
        // first match is clicked.
        for (int i = 0; i < footer.getAdapter().getItemCount(); i++) {
            footer.scrollToPosition(i);
            idle(100);
            RecyclerView.ViewHolder holder = footer.findViewHolderForAdapterPosition(i);
            if (holder != null && text.contentEquals(((TextView) holder.itemView.findViewById(R.id.title)).getText())) {
                holder.itemView.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no footer item " + text);
    }

    /** The next activity started (waited for, bounded); it must be an {@code expected}. */
    static ShadowActivity.IntentForResult nextStarted(Activity activity, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult started = null;
        // Bounded by 10 s of wall time, running the looper 100 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            idle(100);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("nothing started, expected " + expected.getSimpleName(), started);
        // The started intent must name the expected class.
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The editor on the demo picture as a returning user opens it, once detection and tracking are done. */
    static ActivityController<MainActivity> openEditor() {
        Context context = ApplicationProvider.getApplicationContext();
        // Both first-run flags are cleared before the editor starts.
        AppPrefs.setFirstEditImage(context, false);
        AppPrefs.setFirstEnterApp(context, false);
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("USED_DEMO_PIC", true).putExtra("DEMO_PIC_RES", R.drawable.demo_1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Waits for the store flags the editor sets after detection and tracking.
        waitFor("detection and tracking", () -> FaceDataStore.getInstance().isDetected() && FaceDataStore.getInstance().isLoaded());
        idle(500);
        return controller;
    }

    static void idle(long ms) {
        // Advances the looper clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the activity's content shows the text. */
    static boolean shows(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT finds views whose text contains the string, ignoring case.
        activity.findViewById(android.R.id.content).findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Waits (bounded) for work on other threads, e.g. images loading, brush strokes painting. */
    static void waitFor(String what, BooleanSupplier condition) {
        // 20 s of wall time; on timeout the assertion fails and names the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            pause();
        }
    }

    /** Runs the main looper without moving its clock until the condition holds, at most tries times 10 ms. */
    static void waitOnLooper(int tries, BooleanSupplier condition) {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            // idle() runs only tasks already due, without moving the clock; the sleep gives other
            // threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Gives other threads a moment, the main looper running meanwhile. */
    static void pause() {
        // 20 ms of looper clock, then 20 ms of real time.
        idle(20);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static int clamp(int v) {
        // Keeps a channel in 0..255; for example 250 + 10 becomes 255 and 3 - 10 becomes 0.
        return Math.max(0, Math.min(255, v));
    }
}
