/*
 * Robolectric tests of the image tune step in MainActivity: a saved one-face photo is opened, tune
 * is chosen in the footer, a tool is picked and the intensity bar moved, then done or cancel is
 * pressed. Each check renders what the canvas really shows, its bitmap drawn through its colour
 * filter, and compares pixels with a snapshot taken before tune opened. The checks also cover the
 * bitmap held by FaceDataStore and the size of the activity's history. openTune must run first: it
 * waits for the photo's first history entry, snapshots the picture and only then opens tune.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.warkiz.widget.IndicatorSeekBar;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTuneTest {
    /**
     * Set again by openTune before every test; untuned is the rendered picture from before tune
     * opened, the baseline for every comparison.
     */
    private MainActivity activity;
    private ImageView canvas;
    private IndicatorSeekBar bar;
    private Bitmap untuned;

    @Before
    public void openTune() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both first-run flags are turned off so the activity takes the returning-user path.
        AppPrefs.setFirstEditImage(context, false);
        AppPrefs.setFirstEnterApp(context, false);
        // A 240x320 photo with one face is written to the cache. The extras make MainActivity load
        // this file path rather than a demo picture.
        File photo = TestPhotos.save(TestPhotos.withFaces(240, 320, 1), context.getCacheDir(), "tune.jpg");
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("USED_DEMO_PIC", false).putExtra("URI_PIC_PATH", photo.getPath());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Loading finishes off the main thread, so this polls up to 500 times with 20 ms sleeps,
        // about 10 s, idling the looper so posted results land. It stops once history holds its
        // first entry.
        for (int i = 0; i < 500 && activity.history.size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle applies any UI work posted together with the first history entry before
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        canvas = activity.findViewById(R.id.user_photo_canvas);
        bar = activity.findViewById(R.id.sb_intensity);
        // Taken before tune is opened, so it reflects no tune at all.
        untuned = shown();
        clickFooter(R.string.image_tune);
    }

    @Test
    public void doneKeepsTheTuneAndUndoRestoresIt() throws Exception {
        clickFooter(R.string.brightness);
        // Progress 60 must raise the middle pixel's red+green+blue sum (range 0 to 765) by more
        // than 30.
        bar.setProgress(60);
        Bitmap brighter = shown();
        assertTrue(middle(brighter) > middle(untuned) + 30);
        clickFooter(R.string.vignette);
        bar.setProgress(80);
        Bitmap tuned = shown();
        assertEquals(middle(brighter), middle(tuned));        // the vignette leaves the middle
        assertTrue(corner(tuned) < corner(brighter) - 30);    // and darkens the corners

        // Done commits the tune; everything after it checks the committed state, not the preview.
        activity.findViewById(R.id.footer_ib_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no colour filter left, shown() equals the tuned preview only if the tune was
        // written into the bitmap itself.
        assertNull(canvas.getColorFilter());
        assertEquals(View.GONE, activity.findViewById(R.id.footer_v_x_main_activity).getVisibility());
        assertSame(tuned, shown());
        assertSame(tuned, FaceDataStore.getInstance().getCurrentBitmap());
        // compare: the original while pressed, then the editor's current bitmap again
        View compare = activity.findViewById(R.id.history_btn_restore);
        touch(compare, MotionEvent.ACTION_DOWN);
        assertSame(untuned, shown());
        // The press is held for 400 ms of looper time so any delayed press handling runs before
        // the pressed bitmap is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Bitmap pressed = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        touch(compare, MotionEvent.ACTION_UP);
        // The switch back after ACTION_UP may come later, so this polls up to 200 times, 10 ms
        // apart, until the drawable's bitmap is no longer the one seen while pressed.
        for (int i = 0; i < 200 && ((BitmapDrawable) canvas.getDrawable()).getBitmap() == pressed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(tuned, shown());

        // One undo reaching untuned shows the whole tune, brightness and vignette, became a single
        // history entry.
        activity.findViewById(R.id.history_btn_backward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(untuned, shown());
        assertSame(untuned, FaceDataStore.getInstance().getCurrentBitmap());
    }

    @Test
    public void cancelDropsTheTuneAndResetsTheValues() {
        // Recorded so cancel can be shown to add no history entry.
        int entries = activity.history.size();
        clickFooter(R.string.contrast);
        bar.setProgress(-70);
        clickFooter(R.string.grain);
        bar.setProgress(90);
        assertNotSame(untuned, shown());

        activity.findViewById(R.id.footer_ib_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(canvas.getColorFilter());
        assertSame(untuned, shown());
        assertSame(untuned, FaceDataStore.getInstance().getCurrentBitmap());
        assertEquals(entries, activity.history.size());
        // After reopening tune, contrast's bar is back at 0 and the picture unchanged, so cancel
        // reset the values as well as the preview.
        clickFooter(R.string.image_tune);
        clickFooter(R.string.contrast);
        assertEquals(0, bar.getProgress());
        assertSame(untuned, shown());
        // the dropped grain preview is not what the editor bakes next
        activity.findViewById(R.id.footer_ib_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(untuned, FaceDataStore.getInstance().getCurrentBitmap());
    }

    @Test
    public void cancelKeepsTheEditsMadeBefore() {
        clickFooter(R.string.brightness);
        bar.setProgress(60);
        // Brightness is committed first, so edited is the state the later cancel must return to.
        activity.findViewById(R.id.footer_ib_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap edited = shown();
        assertNotSame(untuned, edited);

        clickFooter(R.string.image_tune);
        clickFooter(R.string.contrast);
        bar.setProgress(-70);
        activity.findViewById(R.id.footer_ib_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(edited, shown());
        assertSame(edited, FaceDataStore.getInstance().getCurrentBitmap());
    }

    /** Colour matrix tools and the preview-bitmap tools (grain, vignette) each work both ways from 0. */
    @Test
    public void eachToolChangesThePhotoBothWaysFromTheMiddle() {
        int[] tools = {R.string.brightness, R.string.contrast, R.string.highlights, R.string.shadow,
                R.string.saturation, R.string.grain, R.string.temperature, R.string.vignette};
        for (int tool : tools) {
            String name = activity.getString(tool);
            clickFooter(tool);
            // Every tool's range must be symmetric around zero, min equal to minus max, and start
            // at 0.
            assertEquals(name, -bar.getMax(), bar.getMin());
            assertEquals(name, 0, bar.getProgress());
            bar.setProgress(50);
            Bitmap up = shown();
            bar.setProgress(-50);
            Bitmap down = shown();
            assertNotSame(name + " +", untuned, up);
            assertNotSame(name + " -", untuned, down);
            assertNotSame(name + " +/-", up, down);
            // Going back to 0 must give exactly the untuned pixels, so 0 is neutral for every tool
            // and nothing carries into the next tool in the loop.
            bar.setProgress(0);
            assertSame(untuned, shown());
        }
    }

    /** Taps the footer item with this label, as the user does. */
    private void clickFooter(int label) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView footer = activity.findViewById(R.id.footer_menu);
        String text = activity.getString(label);
        // RecyclerView binds only rows near the screen, so each position is scrolled to and the
        // looper advanced 100 ms for layout before its holder is looked up. The match is on the
        // title view's text, so it depends on the current string resources. If no row matches, the
        // test fails.
        for (int i = 0; i < footer.getAdapter().getItemCount(); i++) {
            footer.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = footer.findViewHolderForAdapterPosition(i);
            if (holder != null && text.contentEquals(((TextView) holder.itemView.findViewById(R.id.title)).getText())) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no footer item " + text);
    }

    private static void touch(View view, int action) {
        // Down time and event time are 0, the point is (1,1) and meta state 0. The event is
        // recycled once dispatched, and the looper is idled so handlers posted by the touch run.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the canvas shows: its bitmap drawn with its colour filter. */
    private Bitmap shown() {
        Bitmap bitmap = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        // A recycled bitmap cannot be read, so this checks the canvas still holds a live one.
        assertFalse(bitmap.isRecycled());
        // Drawing into a new ARGB_8888 bitmap bakes in the filter and keeps the result apart from
        // later changes to the canvas bitmap.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(canvas.getColorFilter());
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    private static int middle(Bitmap bitmap) {
        // For the 240x320 photo the sample is pixel (120,160).
        return level(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private static int corner(Bitmap bitmap) {
        // The sample is at (2,2), just inside the top-left edge, where a vignette acts most.
        return level(bitmap.getPixel(2, 2));
    }

    /**
     * Sums the three channels, 0 for black up to 765 for white; alpha is ignored.
     */
    private static int level(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /**
     * Pixel-by-pixel equality, not reference identity; these helpers, not JUnit's, are what the
     * tests call. Bitmaps of different sizes give arrays of different length and fail.
     */
    private static void assertSame(Bitmap expected, Bitmap actual) {
        assertFalse(actual.isRecycled());
        assertTrue("pixels differ", Arrays.equals(pixels(expected), pixels(actual)));
    }

    private static void assertNotSame(String message, Bitmap unexpected, Bitmap actual) {
        assertFalse(message, Arrays.equals(pixels(unexpected), pixels(actual)));
    }

    /**
     * Reads every pixel row by row, with stride equal to the width, as packed ARGB ints.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Overload for calls without their own message; it reports "no change".
     */
    private static void assertNotSame(Bitmap unexpected, Bitmap actual) {
        assertNotSame("no change", unexpected, actual);
    }
}
