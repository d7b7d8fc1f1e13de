package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each retouch tool through ToolActivity, started with the editor's extras on a picture the
 * editor has detected and tracked: the tool's own path (slider, tabs, brush, erase, drag, toggles)
 * changes the photo where it should, and ✓ hands the shown edit to the editor's store.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ToolActivityRetouchTest {

    interface Job {
        void run(ToolActivityRetouchTest t) throws Exception;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> tools() {
        return Arrays.asList(new Object[][]{
                {BeautyTool.SMOOTH, false, (Job) ToolActivityRetouchTest::brushInManualTabAndErase},
                {BeautyTool.DETAILS_FILTER, true, (Job) ToolActivityRetouchTest::autoTabFollowsSlider},
                {BeautyTool.FACE_SKIN, true, (Job) ToolActivityRetouchTest::skinToneColourAndErase},
                {BeautyTool.TEETH_WHITENING_MANUAL, false, (Job) ToolActivityRetouchTest::brushInManualTabAndErase},
                {BeautyTool.BLUR, true, (Job) ToolActivityRetouchTest::blurSpotMovesWithDrag},
                {BeautyTool.BLEMISH, true, (Job) ToolActivityRetouchTest::blemishCopiesSourceOntoTarget},
                {BeautyTool.EYE_SCALE, false, (Job) ToolActivityRetouchTest::eyeScaleAutoThenTapInManual},
                {BeautyTool.RESHAPE, true, (Job) ToolActivityRetouchTest::reshapePushesWhereDragged},
                {BeautyTool.EYE_BAG, true, (Job) ToolActivityRetouchTest::sliderChangesFace},
                {BeautyTool.EYE_BRIGHTEN, false, (Job) ToolActivityRetouchTest::sliderChangesFace},
                {BeautyTool.MAGIC, false, (Job) ToolActivityRetouchTest::magicToggleChangesResult},
        });
    }

    private final BeautyTool tool;
    private final boolean demo;
    private final Job job;
    private ToolActivity activity;
    private Bitmap original;
    private FaceResult face;

    public ToolActivityRetouchTest(BeautyTool tool, boolean demo, Job job) {
        this.tool = tool;
        this.demo = demo;
        this.job = job;
    }

    @Test
    public void toolEditsThePhotoAndApplyHandsItToTheEditor() throws Exception {
        prepareStore();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ToolActivity.class)
                .putExtra("TOOL_KEY", tool).putExtra("FINGERSIZE_KEY", 35f).putExtra("DEMO_PIC_RES", demo);
        activity = Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
        idle(600);

        job.run(this);

        Bitmap edited = shown().copy(Bitmap.Config.ARGB_8888, false);
        assertTrue("the tool left a visible edit", changed(edited, original, null) > 0);
        activity.findViewById(R.id.footer_ib_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, changed(FaceDataStore.getInstance().getCurrentBitmap(), edited, null));
    }

    // ---- the tools' paths ----

    /** Manual tab: a stroke over the face changes it only there, erasing the stroke undoes it. */
    static void brushInManualTabAndErase(ToolActivityRetouchTest t) {
        t.clickTab(1);
        assertEquals("manual starts from the photo", 0, changed(t.shown(), t.original, null));
        Rect face = t.face.shape.bounds;
        float y = t.tool == BeautyTool.TEETH_WHITENING_MANUAL ? t.face.shape.points[62].y : face.exactCenterY();
        float[][] stroke = {{face.left + face.width() * 0.2f, y}, {face.exactCenterX(), y}, {face.right - face.width() * 0.2f, y}};
        Rect band = new Rect(face.left, (int) y - face.height() / 6, face.right, (int) y + face.height() / 6);
        t.strokeUntil(stroke, "stroke edits the face", () -> diff(t.shown(), t.original, band) > 0);
        assertEquals("nothing changes away from the stroke", changed(t.shown(), t.original, band), changed(t.shown(), t.original, null));
        long brushed = diff(t.shown(), t.original, band);

        t.pressErase();
        t.strokeUntil(stroke, "erase undoes", () -> diff(t.shown(), t.original, band) < brushed / 2);
        t.activity.findViewById(R.id.button_tool).performClick();
        t.strokeUntil(stroke, "tool paints again", () -> diff(t.shown(), t.original, band) > brushed / 2);
    }

    /** Auto tab: the whole face is filtered at the preset, and the slider sets the strength. */
    static void autoTabFollowsSlider(ToolActivityRetouchTest t) {
        long preset = diff(t.shown(), t.original, null);
        assertTrue("auto filters at the preset", preset > 0);
        t.slide(100);
        assertTrue("a stronger slider filters more", diff(t.shown(), t.original, null) > preset);
    }

    /** Auto tab tints the skin in the swatch picked; erasing in the manual tab takes it off. */
    static void skinToneColourAndErase(ToolActivityRetouchTest t) {
        Rect face = t.face.shape.bounds;
        int centre = t.shown().getPixel(face.centerX(), face.centerY());
        assertTrue("the selected swatch tints the skin", changed(t.shown(), t.original, face) > 0);
        t.clickStripItem(9);
        assertTrue("another swatch, another tint", t.shown().getPixel(face.centerX(), face.centerY()) != centre);

        t.clickTab(1);
        t.pressErase();
        float y = face.exactCenterY();
        Rect band = new Rect(face.left, (int) y - 4, face.right, (int) y + 4);
        long tinted = diff(t.shown(), t.original, band);
        t.strokeUntil(new float[][]{{face.left + 2, y}, {face.exactCenterX(), y}, {face.right - 2, y}},
                "erase takes the tint off", () -> diff(t.shown(), t.original, band) < tinted / 2);
    }

    /** The outside of the spot is blurred; dragging the spot off the face blurs more of it. */
    static void blurSpotMovesWithDrag(ToolActivityRetouchTest t) {
        int before = changed(t.shown(), t.original, null);
        assertTrue("the outside of the spot is blurred", before > 0);
        Bitmap b = t.shown();
        t.stroke(new float[][]{{b.getWidth() / 2f, b.getHeight() / 2f}, {b.getWidth() / 4f, b.getHeight()}, {0, b.getHeight()}});
        t.waitFor("more blur", () -> changed(t.shown(), t.original, null) > before);
    }

    /** On release the target circle takes the pixels under the source circle. */
    static void blemishCopiesSourceOntoTarget(ToolActivityRetouchTest t) {
        TouchImageView canvas = t.activity.findViewById(R.id.user_photo_canvas);
        // a frame on screen places the circles: the target in the middle of the view
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] target = {canvas.getWidth() / 2f, canvas.getHeight() / 2f};
        Matrix inverse = new Matrix();
        canvas.getImageMatrix().invert(inverse);
        inverse.mapPoints(target);
        assertEquals(0, changed(t.shown(), t.original, null));
        t.stroke(new float[][]{target, target});
        t.waitFor("edit shows", () -> changed(t.shown(), t.original, null) > 0);
        Rect around = new Rect((int) target[0] - 50, (int) target[1] - 50, (int) target[0] + 50, (int) target[1] + 50);
        assertEquals("only the target circle changes", changed(t.shown(), t.original, null), changed(t.shown(), t.original, around));
    }

    /** Auto enlarges the eyes; in the manual tab a tap bulges the photo where tapped. */
    static void eyeScaleAutoThenTapInManual(ToolActivityRetouchTest t) {
        assertTrue("auto enlarges the eyes", changed(t.shown(), t.original, t.eyeArea()) > 0);
        t.clickTab(1);
        assertEquals("manual starts from the photo", 0, changed(t.shown(), t.original, null));
        PointF eye = t.face.shape.points[37];
        t.stroke(new float[][]{{eye.x, eye.y}});
        t.waitFor("edit shows", () -> changed(t.shown(), t.original, null) > 0);
        assertTrue(changed(t.shown(), t.original, t.eyeArea()) > 0);
    }

    /** A drag pushes the photo at the point where it started. */
    static void reshapePushesWhereDragged(ToolActivityRetouchTest t) {
        Rect face = t.face.shape.bounds;
        float y = face.exactCenterY();
        t.slide(20);
        t.stroke(new float[][]{{face.right, y}, {face.right + 20, y}, {face.right + 40, y}});
        t.waitFor("edit shows", () -> changed(t.shown(), t.original, null) > 0);
        assertTrue(changed(t.shown(), t.original, new Rect(face.right - 60, (int) y - 60, face.right + 60, (int) y + 60)) > 0);
    }

    /** The effect shows at its preset on the face, and the slider changes it. */
    static void sliderChangesFace(ToolActivityRetouchTest t) {
        Bitmap preset = t.shown().copy(Bitmap.Config.ARGB_8888, false);
        assertTrue("preset shows", changed(preset, t.original, t.eyeArea()) > 0);
        t.slide(20);
        assertTrue("slider changes it", changed(t.shown(), preset, t.eyeArea()) > 0);
    }

    /** Magic runs all seven fixes; switching one off changes the result. */
    static void magicToggleChangesResult(ToolActivityRetouchTest t) {
        Bitmap all = t.shown().copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(changed(all, t.original, null) > 0);
        RecyclerView toggles = t.activity.findViewById(R.id.hrv_magic);
        toggles.findViewHolderForAdapterPosition(2).itemView.performClick();
        t.idle(100);
        assertTrue("bigger eyes off", changed(t.shown(), all, t.eyeArea()) > 0);
    }

    // ---- helpers: the store as the editor leaves it, the user's gestures, the pixels shown ----

    /** The editor's state after detection and tracking of the picture (MainActivity.detectFaces, initMakeupFaces). */
    private void prepareStore() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        assertTrue(OpenCVLoader.initDebug());
        original = demo ? BitmapFactory.decodeResource(context.getResources(), R.drawable.demo_1)
                : grain(TestPhotos.withFaces(360, 480, 1));
        FaceDataStore store = FaceDataStore.getInstance();
        store.rotationDegrees = 0;
        store.enabled = false;
        store.setCurrentBitmap(original);
        store.setSourceBitmap(original);
        Mat rgba = new Mat();
        Mat rgb = new Mat();
        Utils.bitmapToMat(original, rgba, false);
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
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
        SelfixApp.getTrackingEngine().trackFaces(rgb.getNativeObjAddr(), new FaceResult[]{store.getSelectedFaceResult()}, 1, 0, false);
        store.setLoaded(true);
        face = store.getSelectedFaceResult();
        original = original.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A photo's grain (what smoothing takes away), the same on every run. */
    private static Bitmap grain(Bitmap photo) {
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                int c = photo.getPixel(x, y), n = random.nextInt(21) - 10;
                photo.setPixel(x, y, Color.rgb(clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n)));
            }
        }
        return photo;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private Bitmap shown() {
        TouchImageView canvas = activity.findViewById(R.id.user_photo_canvas);
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }

    private Rect eyeArea() {
        PointF[] p = face.shape.points;
        // from the brows to the nose, a little wider than the eyes
        int margin = (int) (p[39].x - p[36].x);
        return new Rect((int) p[36].x - margin, (int) Math.min(p[19].y, p[24].y), (int) p[45].x + margin, (int) p[33].y);
    }

    /** A one-finger gesture through the given bitmap points, on the photo as the user sees it. */
    private void stroke(float[][] points) {
        TouchImageView canvas = activity.findViewById(R.id.user_photo_canvas);
        Matrix matrix = canvas.getImageMatrix();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            float[] xy = points[Math.min(i, points.length - 1)].clone();
            matrix.mapPoints(xy);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, xy[0], xy[1], 0);
            canvas.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(50);
    }

    /** Repeats the stroke, each time once the last one has shown, until done (at most 6 times). */
    private void strokeUntil(float[][] points, String what, BooleanSupplier done) {
        for (int i = 0; i < 6 && !done.getAsBoolean(); i++) {
            Bitmap before = shown().copy(Bitmap.Config.ARGB_8888, false);
            stroke(points);
            long end = System.currentTimeMillis() + 5000;
            while (!done.getAsBoolean() && changed(shown(), before, null) == 0 && System.currentTimeMillis() < end) {
                pause();
            }
            pause();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Drags the slider to progress, as the user does. */
    private void slide(int progress) {
        SeekBar bar = activity.findViewById(R.id.indicator_seekbar);
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * bar.getProgress() / 100f;
        float to = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(progress, bar.getProgress());
        idle(200);
    }

    private void clickTab(int position) {
        RecyclerView tabs = activity.findViewById(R.id.hrv_tabs);
        tabs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_tab).performClick();
        idle(200);
    }

    private void clickStripItem(int position) {
        RecyclerView strip = activity.findViewById(R.id.hrv_toolbar);
        strip.scrollToPosition(position);
        idle(100);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(200);
    }

    /** The erase button takes press and release. */
    private void pressErase() {
        View erase = activity.findViewById(R.id.button_erase);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
            erase.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Brush strokes are painted on a worker thread and shown from the main looper. */
    private void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            pause();
        }
    }

    private void pause() {
        idle(20);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pixels of a and b (within r, or all) that differ by more than a JPEG-like wobble. */
    static int changed(Bitmap a, Bitmap b, Rect r) {
        Rect area = r == null ? new Rect(0, 0, a.getWidth(), a.getHeight()) : new Rect(r);
        area.intersect(0, 0, a.getWidth(), a.getHeight());
        int n = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                if (delta(a.getPixel(x, y), b.getPixel(x, y)) > 6) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Sum of channel differences of a and b within r (or all). */
    static long diff(Bitmap a, Bitmap b, Rect r) {
        Rect area = r == null ? new Rect(0, 0, a.getWidth(), a.getHeight()) : new Rect(r);
        area.intersect(0, 0, a.getWidth(), a.getHeight());
        long sum = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                sum += delta(a.getPixel(x, y), b.getPixel(x, y));
            }
        }
        return sum;
    }

    private static int delta(int p, int q) {
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                + Math.abs(Color.blue(p) - Color.blue(q));
    }
}
