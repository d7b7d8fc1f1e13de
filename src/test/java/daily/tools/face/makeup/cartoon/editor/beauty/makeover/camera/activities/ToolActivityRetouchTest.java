/*
 * Runs every retouch tool once in Robolectric, each on its own screen. tools() pairs each tool
 * with a flag that picks the demo picture or the grainy photo and with a Job that drives that
 * tool's gestures. The single test opens a ToolScreen into s, runs the job, then checks ✓, so s
 * must be set before any job reads it through t.s. The jobs make gestures through ToolScreen and
 * through strokeUntil and batchedStroke. They judge results with changed, which counts pixels, and
 * diff, which sums channel differences, both comparing the shown bitmap with the original or with
 * a snapshot.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each retouch tool through ToolActivity, started with the editor's extras on a picture the
 * editor has detected and tracked: the tool's own path (slider, tabs, brush, erase, drag, toggles)
 * changes the photo where it should, and ✓ hands the shown edit to the editor's store.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ToolActivityRetouchTest {

    /**
     * One tool's path, written as a static method or lambda that takes the test instance, so a
     * table row can hold it; throws Exception lets a job call anything.
     */
    interface Job {
        void run(ToolActivityRetouchTest t) throws Exception;
    }

    /**
     * Each row is tool, demo flag, job, in the constructor's order; "{0}" names each run after its
     * tool.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> tools() {
        return Arrays.asList(new Object[][]{
                {BeautyTool.SMOOTH, false, (Job) ToolActivityRetouchTest::brushInManualTabAndErase},
                {BeautyTool.DETAILS_FILTER, true, (Job) t -> {
                    // The auto checks run first because the second job switches to the manual tab
                    // and the auto checks never switch back.
                    autoTabFollowsSlider(t);
                    batchedCurveKeepsToItsPath(t);
                }},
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
    /**
     * Set by the test method before the job runs; jobs reach it as t.s.
     */
    private ToolScreen s;

    public ToolActivityRetouchTest(BeautyTool tool, boolean demo, Job job) {
        this.tool = tool;
        this.demo = demo;
        this.job = job;
    }

    @Test
    public void toolEditsThePhotoAndApplyHandsItToTheEditor() throws Exception {
        // The demo flag both picks the picture and is passed on as the DEMO_PIC_RES extra.
        s = ToolScreen.open(tool, demo ? ToolScreen.demoPicture() : ToolScreen.photo(), demo);

        job.run(this);

        // Checks whatever the job left on screen, so every job must end with a visible change from
        // the original.
        s.assertApplyHandsTheEditToTheEditor();
    }

    // ---- the tools' paths ----

    /** Manual tab: a stroke over the face changes it only there, erasing the stroke undoes it. */
    static void brushInManualTabAndErase(ToolActivityRetouchTest t) {
        // Tab 1 starts with nothing changed, as the next assertion checks.
        t.s.clickTab(1);
        assertEquals("manual starts from the photo", 0, changed(t.s.shown(), t.s.original, null));
        Rect face = t.s.face.shape.bounds;
        // For teeth the stroke runs at the height of landmark 62, for other tools through the
        // face's centre.
        float y = t.tool == BeautyTool.TEETH_WHITENING_MANUAL ? t.s.face.shape.points[62].y : face.exactCenterY();
        // The stroke starts and ends a fifth of the width inside the face's edges; for a face at
        // left 100, width 200 it runs at x 140, 200, 260.
        float[][] stroke = {{face.left + face.width() * 0.2f, y}, {face.exactCenterX(), y}, {face.right - face.width() * 0.2f, y}};
        // The band spans the face's width and a sixth of its height on each side of the stroke; a
        // face 240 high gives y - 40 to y + 40.
        Rect band = new Rect(face.left, (int) y - face.height() / 6, face.right, (int) y + face.height() / 6);
        t.strokeUntil(stroke, "stroke edits the face", () -> diff(t.s.shown(), t.s.original, band) > 0);
        // Equal counts mean every changed pixel lies inside the band.
        assertEquals("nothing changes away from the stroke", changed(t.s.shown(), t.s.original, band), changed(t.s.shown(), t.s.original, null));
        // This total is the baseline that erasing must bring below half and repainting back above
        // half.
        long brushed = diff(t.s.shown(), t.s.original, band);

        // A tap at (5, 5) in the erase button's own coordinates.
        t.s.touch(t.s.activity.findViewById(R.id.button_erase), 5, 5);
        t.strokeUntil(stroke, "erase undoes", () -> diff(t.s.shown(), t.s.original, band) < brushed / 2);
        // The tool button switches the brush back from erasing.
        t.s.activity.findViewById(R.id.button_tool).performClick();
        t.strokeUntil(stroke, "tool paints again", () -> diff(t.s.shown(), t.s.original, band) > brushed / 2);
    }

    /** Auto tab: the whole face is filtered at the preset, and the slider sets the strength. */
    static void autoTabFollowsSlider(ToolActivityRetouchTest t) {
        // This is the difference at the slider's starting position, present right after opening.
        long preset = diff(t.s.shown(), t.s.original, null);
        assertTrue("auto filters at the preset", preset > 0);
        // slide itself asserts that the bar reached 100.
        t.s.slide(100);
        assertTrue("a stronger slider filters more", diff(t.s.shown(), t.s.original, null) > preset);
    }

    /**
     * Auto tab tints the skin in the swatch picked; erasing in the manual tab takes it off: a small
     * U-shaped stroke whose moves come batched (history points, as a device sends them) only along
     * the U, not across the gap between its arms; a large stroke across the face.
     */
    static void skinToneColourAndErase(ToolActivityRetouchTest t) {
        Rect face = t.s.face.shape.bounds;
        // The colour at the face's centre under the starting swatch, compared after swatch 9 is
        // picked.
        int centre = t.s.shown().getPixel(face.centerX(), face.centerY());
        assertTrue("the selected swatch tints the skin", changed(t.s.shown(), t.s.original, face) > 0);
        t.s.click(R.id.hrv_toolbar, 9);
        assertTrue("another swatch, another tint", t.s.shown().getPixel(face.centerX(), face.centerY()) != centre);

        t.s.clickTab(1);
        t.s.touch(t.s.activity.findViewById(R.id.button_erase), 5, 5);
        t.s.slide(10); // the smallest brush
        // The U spans the middle three fifths of the face's width and its middle half in height.
        int left = face.left + face.width() / 5, right = face.right - face.width() / 5;
        int top = face.top + face.height() / 4, bottom = face.bottom - face.height() / 4;
        // There are 8 points down the left arm, 8 along the bottom and 8 up the right arm, each at
        // i/8 of its side, so no point lies on the gap between the arms.
        float[][] u = new float[24][];
        for (int i = 0; i < 8; i++) {
            u[i] = new float[]{left, top + (bottom - top) * i / 8f};
            u[8 + i] = new float[]{left + (right - left) * i / 8f, bottom};
            u[16 + i] = new float[]{right, bottom - (bottom - top) * i / 8f};
        }
        // Compared against this tinted state, changed counts only pixels the erase touched.
        Bitmap beforeU = t.s.snapshot();
        // With 4 points a move, the moves start at points 1, 5, 9, 13, 17 and 21; the last one
        // carries only 21 to 23.
        t.batchedStroke(u, 4);
        t.s.waitFor("erase shows", () -> changed(t.s.shown(), beforeU, null) > 0);
        assertTrue("the bottom of the U is erased", changed(t.s.shown(), beforeU, new Rect(left, bottom - 5, right, bottom + 5)) > 0);
        // The checked area stays 35 px inside each arm and covers the upper half of the gap, where
        // a line joining points across the arms would land.
        assertEquals("nothing is erased between the arms", 0, changed(t.s.shown(), beforeU, new Rect(left + 35, top, right - 35, (top + bottom) / 2)));
        t.s.slide(30); // back to the brush the tab starts with

        float y = face.exactCenterY();
        // The band covers 4 rows either side of the centre line.
        Rect band = new Rect(face.left, (int) y - 4, face.right, (int) y + 4);
        long tinted = diff(t.s.shown(), t.s.original, band);
        // Starting 2 px inside each edge covers the whole width of the face.
        t.strokeUntil(new float[][]{{face.left + 2, y}, {face.exactCenterX(), y}, {face.right - 2, y}},
                "erase takes the tint off", () -> diff(t.s.shown(), t.s.original, band) < tinted / 2);
    }

    /** The outside of the spot is blurred; dragging the spot off the face blurs more of it. */
    static void blurSpotMovesWithDrag(ToolActivityRetouchTest t) {
        // Pixels blurred while the spot sits at its starting place.
        int before = changed(t.s.shown(), t.s.original, null);
        assertTrue("the outside of the spot is blurred", before > 0);
        Bitmap b = t.s.shown();
        // The drag runs from the picture's centre to its bottom-left corner; stroke maps these
        // bitmap points to the view.
        t.s.stroke(new float[][]{{b.getWidth() / 2f, b.getHeight() / 2f}, {b.getWidth() / 4f, b.getHeight()}, {0, b.getHeight()}});
        t.s.waitFor("more blur", () -> changed(t.s.shown(), t.s.original, null) > before);
    }

    /** On release the target circle takes the pixels under the source circle. */
    static void blemishCopiesSourceOntoTarget(ToolActivityRetouchTest t) {
        // Drawing once lays the view out, so its size and image matrix are ready.
        TouchImageView canvas = t.s.activity.findViewById(R.id.user_photo_canvas);
        // a frame on screen places the circles: the target in the middle of the view
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] target = {canvas.getWidth() / 2f, canvas.getHeight() / 2f};
        Matrix inverse = new Matrix();
        canvas.getImageMatrix().invert(inverse);
        // The view's centre is mapped back into bitmap coordinates, because stroke maps its points
        // forward through the same matrix.
        inverse.mapPoints(target);
        assertEquals(0, changed(t.s.shown(), t.s.original, null));
        // A down, a move and an up, all at the target.
        t.s.stroke(new float[][]{target, target});
        t.s.waitFor("edit shows", () -> changed(t.s.shown(), t.s.original, null) > 0);
        // A 100 px square around the target; all changed pixels must fall inside it.
        Rect around = new Rect((int) target[0] - 50, (int) target[1] - 50, (int) target[0] + 50, (int) target[1] + 50);
        assertEquals("only the target circle changes", changed(t.s.shown(), t.s.original, null), changed(t.s.shown(), t.s.original, around));
    }

    /** Auto enlarges the eyes; in the manual tab a tap bulges the photo where tapped. */
    static void eyeScaleAutoThenTapInManual(ToolActivityRetouchTest t) {
        assertTrue("auto enlarges the eyes", changed(t.s.shown(), t.s.original, t.eyeArea()) > 0);
        t.s.clickTab(1);
        assertEquals("manual starts from the photo", 0, changed(t.s.shown(), t.s.original, null));
        PointF eye = t.s.face.shape.points[37];
        // A single point gives a DOWN and an UP in the same place, a tap.
        t.s.stroke(new float[][]{{eye.x, eye.y}});
        t.s.waitFor("edit shows", () -> changed(t.s.shown(), t.s.original, null) > 0);
        assertTrue(changed(t.s.shown(), t.s.original, t.eyeArea()) > 0);
    }

    /** A drag pushes the photo at the point where it started. */
    static void reshapePushesWhereDragged(ToolActivityRetouchTest t) {
        Rect face = t.s.face.shape.bounds;
        float y = face.exactCenterY();
        t.s.slide(20);
        // The drag starts at the face's right edge and moves 40 bitmap pixels to the right.
        t.s.stroke(new float[][]{{face.right, y}, {face.right + 20, y}, {face.right + 40, y}});
        t.s.waitFor("edit shows", () -> changed(t.s.shown(), t.s.original, null) > 0);
        // A 120 px square centred where the drag started.
        assertTrue(changed(t.s.shown(), t.s.original, new Rect(face.right - 60, (int) y - 60, face.right + 60, (int) y + 60)) > 0);
    }

    /** The effect shows at its preset on the face, and the slider changes it. */
    static void sliderChangesFace(ToolActivityRetouchTest t) {
        // A copy, so the preset stays fixed while the shown bitmap changes under the slider.
        Bitmap preset = t.s.snapshot();
        assertTrue("preset shows", changed(preset, t.s.original, t.eyeArea()) > 0);
        t.s.slide(20);
        assertTrue("slider changes it", changed(t.s.shown(), preset, t.eyeArea()) > 0);
    }

    /** Magic runs all seven fixes; switching one off changes the result. */
    static void magicToggleChangesResult(ToolActivityRetouchTest t) {
        Bitmap all = t.s.snapshot();
        assertTrue(changed(all, t.s.original, null) > 0);
        // Row 2 of the magic list; only the eye area is checked for the change.
        t.s.click(R.id.hrv_magic, 2);
        assertTrue("bigger eyes off", changed(t.s.shown(), all, t.eyeArea()) > 0);
    }

    /** Manual tab: a bent stroke, its moves batched as a device sends them, paints only along its path. */
    static void batchedCurveKeepsToItsPath(ToolActivityRetouchTest t) {
        t.s.clickTab(1);
        assertEquals("manual starts from the photo", 0, changed(t.s.shown(), t.s.original, null));
        // Same smallest brush as the skin-tone erase, so a chord across the bend would not be
        // masked by the brush's width.
        t.s.slide(10);
        Rect face = t.s.face.shape.bounds;
        // The path starts 80 px up and left of the centre, runs 160 px right, then 160 px down.
        float x = face.exactCenterX() - 80, y = face.exactCenterY() - 80;
        // right along the top, then down, two samples a move
        t.batchedStroke(new float[][]{{x, y}, {x + 80, y}, {x + 160, y}, {x + 160, y + 80}, {x + 160, y + 160}}, 2);
        Rect end = new Rect((int) x + 150, (int) y + 150, (int) x + 170, (int) y + 170);
        t.s.waitFor("the stroke shows to its end", () -> diff(t.s.shown(), t.s.original, end) > 0);
        // Extra looper time, so painting that arrives late would show before the bend is checked.
        ToolScreen.idle(100);
        // A 10 px box centred at (x + 120, y + 40), inside the corner; the straight chord from (x
        // + 80, y) to (x + 160, y + 80) passes through that centre.
        Rect bend = new Rect((int) x + 115, (int) y + 35, (int) x + 125, (int) y + 45);
        assertEquals("nothing is painted inside the bend", 0, diff(t.s.shown(), t.s.original, bend));
    }

    // ---- helpers: where the eyes are, strokes that must show, the pixels shown ----

    private Rect eyeArea() {
        PointF[] p = s.face.shape.points;
        // from the brows to the nose, a little wider than the eyes
        int margin = (int) (p[39].x - p[36].x);
        // The top is the higher of landmarks 19 and 24, the bottom landmark 33.
        return new Rect((int) p[36].x - margin, (int) Math.min(p[19].y, p[24].y), (int) p[45].x + margin, (int) p[33].y);
    }

    /** Repeats the stroke, each time once the last one has shown, until done (at most 6 times). */
    private void strokeUntil(float[][] points, String what, BooleanSupplier done) {
        // The loop is skipped entirely if done already holds.
        for (int i = 0; i < 6 && !done.getAsBoolean(); i++) {
            Bitmap before = s.snapshot();
            s.stroke(points);
            long end = System.currentTimeMillis() + 5000;
            // Each stroke waits up to 5 s of wall time for done, or for any visible change from
            // this stroke, before the next try.
            while (!done.getAsBoolean() && changed(s.shown(), before, null) == 0 && System.currentTimeMillis() < end) {
                ToolScreen.pause();
            }
            ToolScreen.pause();
        }
        // Fails with what if six strokes did not bring the condition about.
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * A one-finger gesture through the given bitmap points, each move carrying perMove of them: the
     * last as its position, the ones before as its history.
     */
    private void batchedStroke(float[][] points, int perMove) {
        TouchImageView canvas = s.activity.findViewById(R.id.user_photo_canvas);
        // All events share this down time; their event times grow by point index.
        long down = SystemClock.uptimeMillis();
        float[][] mapped = new float[points.length][];
        for (int i = 0; i < points.length; i++) {
            // Cloned, so mapping in place leaves the caller's bitmap points unchanged.
            mapped[i] = points[i].clone();
            canvas.getImageMatrix().mapPoints(mapped[i]);
        }
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, mapped[0][0], mapped[0][1], 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
        // For 5 points, 2 a move: the moves start at i = 1 and i = 3.
        for (int i = 1; i < points.length; i += perMove) {
            event = MotionEvent.obtain(down, down + i, MotionEvent.ACTION_MOVE, mapped[i][0], mapped[i][1], 0);
            for (int j = i + 1; j < Math.min(i + perMove, points.length); j++) {
                // Each addBatch turns the previous position into history, so point i ends up as
                // history and the last one added becomes the event's position.
                event.addBatch(down + j, mapped[j][0], mapped[j][1], 1f, 1f, 0);
            }
            canvas.dispatchTouchEvent(event);
            event.recycle();
        }
        float[] last = mapped[points.length - 1];
        // The UP comes at the last point, timed after every move.
        event = MotionEvent.obtain(down, down + points.length, MotionEvent.ACTION_UP, last[0], last[1], 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
        // Gives the painting time to show before the caller checks.
        s.idle(100);
    }

    /** Pixels of a and b (within r, or all) that differ by more than a JPEG-like wobble. */
    static int changed(Bitmap a, Bitmap b, Rect r) {
        // A copy of r, so intersect does not change the caller's Rect; the area is clipped to a's
        // size, and b is read at the same coordinates.
        Rect area = r == null ? new Rect(0, 0, a.getWidth(), a.getHeight()) : new Rect(r);
        area.intersect(0, 0, a.getWidth(), a.getHeight());
        int n = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                // The tolerance covers the three channels together: a shift of 2 in each gives 6
                // and is not counted, while 3, 2, 2 gives 7 and is.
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
        // Each pixel adds 0 to 765, so a long is used for large areas.
        long sum = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                sum += delta(a.getPixel(x, y), b.getPixel(x, y));
            }
        }
        return sum;
    }

    /**
     * Alpha is ignored; the result runs from 0 to 765.
     */
    private static int delta(int p, int q) {
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                + Math.abs(Color.blue(p) - Color.blue(q));
    }
}
