/*
 * Runs each makeup, reshape and sticker tool through ToolActivity as a parameterized test: each
 * row gives the tool, whether to open on the demo picture or the test photo, and a Job holding
 * that tool's path. The single test opens ToolScreen, runs the job, then checks that ✓ hands the
 * shown edit to the editor's store. Measurements use the face landmarks in s.face.shape: feature()
 * boxes the tool's region, near() grows it by a margin, and tint() compares changed pixels with a
 * target colour. The fixed 400×800 dp screen keeps strip and swatch sizes predictable.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolActivityRetouchTest.changed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each makeup, reshape and sticker tool through ToolActivity, started with the editor's extras on
 * a picture the editor has detected and tracked: the tool's own path (parts, swatches, slider,
 * stickers) changes the feature, and ✓ hands the shown edit to the editor's store.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ToolActivityMakeupTest {

    /**
     * Lets each parameter row carry a static path method; it may throw because ToolScreen's steps
     * may.
     */
    interface Job {
        void run(ToolActivityMakeupTest t) throws Exception;
    }

    /**
     * The name pattern {0} makes each run show its tool.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> tools() {
        return Arrays.asList(new Object[][]{
                {BeautyTool.EYE, false, (Job) ToolActivityMakeupTest::eachPartFollowsSlider},
                {BeautyTool.EYEBROW_RESHAPE, false, (Job) ToolActivityMakeupTest::eachPartFollowsSlider},
                {BeautyTool.LIPS, false, (Job) ToolActivityMakeupTest::eachPartFollowsSlider},
                {BeautyTool.NOSE, false, (Job) ToolActivityMakeupTest::eachPartFollowsSlider},
                {BeautyTool.SLIM, true, (Job) ToolActivityMakeupTest::eachPartFollowsSlider},
                {BeautyTool.LIP_COLOR, true, (Job) ToolActivityMakeupTest::swatchesAndCustomColour},
                {BeautyTool.EYE_COLOR, false, (Job) ToolActivityMakeupTest::swatchesAndCustomColour},
                {BeautyTool.EYE_LINER, true, (Job) ToolActivityMakeupTest::swatchColourAtSliderIntensity},
                {BeautyTool.EYE_LASH, false, (Job) ToolActivityMakeupTest::swatchColourAtSliderIntensity},
                {BeautyTool.EYE_SHADOW, true, (Job) ToolActivityMakeupTest::swatchColourAtSliderIntensity},
                {BeautyTool.EYE_DOUBLE_LID, false, (Job) ToolActivityMakeupTest::swatchColourAtSliderIntensity},
                {BeautyTool.EYE_BROW, true, (Job) ToolActivityMakeupTest::swatchColourAtSliderIntensity},
                {BeautyTool.STICKER, true, (Job) ToolActivityMakeupTest::stickerFromCategoryLandsOnFace},
        });
    }

    /**
     * Up to five part buttons; hidden ones are skipped.
     */
    private static final int[] PART_SLOTS = {R.id.special_reshape_item0, R.id.special_reshape_item1,
            R.id.special_reshape_item2, R.id.special_reshape_item3, R.id.special_reshape_item4};

    private final BeautyTool tool;
    private final boolean demo;
    private final Job job;
    private ToolScreen s;

    /**
     * The runner passes each row's three elements in this order.
     */
    public ToolActivityMakeupTest(BeautyTool tool, boolean demo, Job job) {
        this.tool = tool;
        this.demo = demo;
        this.job = job;
    }

    @Test
    public void toolEditsTheFeatureAndApplyHandsItToTheEditor() throws Exception {
        s = ToolScreen.open(tool, demo ? ToolScreen.demoPicture() : ToolScreen.photo(), demo);

        job.run(this);

        s.assertApplyHandsTheEditToTheEditor();
    }

    // ---- the tools' paths ----

    /** Every part the strip offers warps its feature as the slider moves, and nothing far from it. */
    static void eachPartFollowsSlider(ToolActivityMakeupTest t) {
        View parts = t.s.activity.findViewById(R.id.reshape_items);
        assertEquals(View.VISIBLE, parts.getVisibility());
        // Counts the visible parts tried; at least two must exist.
        int tried = 0;
        for (int slot : PART_SLOTS) {
            View part = parts.findViewById(slot);
            if (part.getVisibility() != View.VISIBLE) {
                continue;
            }
            part.performClick();
            t.s.idle(200);
            Bitmap before = t.s.snapshot();
            // Moves the slider far from where it is: at 70 it goes to 5, at 50 to 95, so it always
            // travels at least 45 steps.
            t.s.slide(t.s.progress() > 50 ? 5 : 95);
            String name = t.tool + " part " + tried;
            assertTrue(name + " changes its feature", changed(t.s.shown(), before, t.feature()) > 0);
            // Equal counts over the whole image and inside near() mean no pixel outside near()
            // changed.
            assertEquals(name + " changes nothing far from it", changed(t.s.shown(), before, null),
                    changed(t.s.shown(), before, t.near()));
            tried++;
        }
        assertTrue(tried >= 2);
    }

    /**
     * A swatch (outlined when tapped) colours the feature in its colour, the slider sets how
     * strongly, another swatch recolours it; another style reshapes it; dragging a landmark of the
     * feature moves it.
     */
    static void swatchColourAtSliderIntensity(ToolActivityMakeupTest t) {
        View tabs = t.s.activity.findViewById(R.id.hrv_tabs);
        // Colour-first tools show swatches on the first tab; the others switch to tab 1 to reach
        // them.
        boolean colourFirst = t.tool == BeautyTool.LIP_COLOR || t.tool == BeautyTool.EYE_COLOR;
        if (tabs.getVisibility() == View.VISIBLE && !colourFirst) {
            t.s.clickTab(1);
        }
        RecyclerView strip = t.s.activity.findViewById(R.id.hrv_toolbar);
        // Each swatch is as wide as the strip is tall, so swatches are square.
        assertEquals("square swatches", strip.getHeight(), t.s.item(R.id.hrv_toolbar, 0).getWidth());
        assertTrue("the swatch in force is outlined", t.outlined(0));
        int orange = t.swatch(4);
        t.s.click(R.id.hrv_toolbar, 4);
        assertTrue("the tapped swatch is outlined", t.outlined(4) && !t.outlined(0));
        // tint's first value is a cosine; above 0.9 means the changed pixels moved almost straight
        // toward the swatch colour.
        double[] picked = t.tint(orange);
        assertTrue("the feature takes the swatch's colour", picked[0] > 0.9);
        assertEquals("only the feature changes", changed(t.s.shown(), t.s.original, null), changed(t.s.shown(), t.s.original, t.near()));

        assertTrue(t.s.progress() < 100);
        t.s.slide(100);
        // tint's second value is how far along the way to the colour the pixels went; at slider
        // 100 it must exceed the earlier value by more than 20%.
        assertTrue("a stronger slider, a stronger colour", t.tint(orange)[1] > picked[1] * 1.2);

        int blue = t.swatch(9);
        t.s.click(R.id.hrv_toolbar, 9);
        assertTrue("another swatch, another colour", t.tint(blue)[0] > 0.9);

        // Back on the style tab, two styles must show different thumbnails and switching to the
        // second must reshape the feature.
        if (tabs.getVisibility() == View.VISIBLE && !colourFirst) {
            t.s.clickTab(0);
            assertTrue("the style in force is outlined", t.outlined(0));
            if (strip.getAdapter().getItemCount() > 1) {
                assertFalse("each style shows its own thumbnail", t.thumb(0).sameAs(t.thumb(1)));
                Bitmap before = t.s.snapshot();
                t.s.click(R.id.hrv_toolbar, 1);
                assertTrue("another style", changed(t.s.shown(), before, t.feature()) > 0);
            }
        }

        View landmarks = t.s.activity.findViewById(R.id.btn_landmarks);
        if (landmarks.getVisibility() == View.VISIBLE) {
            landmarks.performClick();
            t.s.idle(100);
            Bitmap before = t.s.snapshot();
            // Picks the landmark to drag from the tool: 48 for lip colour, 68 for eye colour, 36
            // otherwise.
            PointF p = t.s.face.shape.points[t.tool == BeautyTool.LIP_COLOR ? 48 : t.tool == BeautyTool.EYE_COLOR ? 68 : 36];
            // Drags from the landmark 10 px left and 4 px up in three points.
            t.s.stroke(new float[][]{{p.x, p.y}, {p.x - 5, p.y - 2}, {p.x - 10, p.y - 4}});
            assertTrue("the feature follows the dragged landmark", changed(t.s.shown(), before, t.feature()) > 0);
        }
    }

    /** The swatches as above; then the Custom tab's picker colours the feature in the picked colour. */
    static void swatchesAndCustomColour(ToolActivityMakeupTest t) {
        // Runs the whole swatch path first, then switches to the Custom tab.
        swatchColourAtSliderIntensity(t);
        t.s.clickTab(1);
        RecyclerView strip = t.s.activity.findViewById(R.id.hrv_toolbar);
        // The Custom tab starts with only the picker entry.
        assertEquals("the picker only", 1, strip.getAdapter().getItemCount());
        t.s.click(R.id.hrv_toolbar, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View picker = dialog.findViewById(R.id.mcp_color_picker);
        // a colour in the hue bar (right), then a full one in the saturation/value square
        t.s.touch(picker, picker.getWidth() - 20, picker.getHeight() * 0.75f);
        t.s.touch(picker, picker.getWidth() * 0.6f, 30);
        int picked = ((ColorPickerView) picker).getColor();
        dialog.dismiss();
        t.s.idle(200);

        // The picked colour becomes a second entry at position 1, and its swatch shows exactly
        // that colour.
        assertEquals("the picked colour joins the list", 2, strip.getAdapter().getItemCount());
        assertEquals(picked, t.swatch(1));
        assertTrue("the feature takes the picked colour", t.tint(picked)[0] > 0.9);
    }

    /** A sticker of the second category lands on the face; the Adjust tab's slider resizes it. */
    static void stickerFromCategoryLandsOnFace(ToolActivityMakeupTest t) {
        RecyclerView grid = t.s.activity.findViewById(R.id.grid_sticker_list);
        // Categories and stickers load asynchronously, so each step polls until the expected count
        // or image appears.
        t.s.waitFor("categories", () -> ((RecyclerView) t.s.activity.findViewById(R.id.hrv_sticker_category)).getAdapter().getItemCount() == 2);
        t.s.click(R.id.hrv_sticker_category, 1);
        t.s.waitFor("stickers of the category", () -> grid.getAdapter().getItemCount() == 3);
        t.s.waitFor("sticker images", () -> ((ImageView) t.s.item(R.id.grid_sticker_list, 0).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
        // Nothing is drawn before a sticker is tapped.
        assertEquals(0, changed(t.s.shown(), t.s.original, null));

        t.s.click(R.id.grid_sticker_list, 0);
        int placed = changed(t.s.shown(), t.s.original, null);
        assertTrue("the sticker is on the photo", placed > 0);
        Rect face = t.s.face.shape.bounds;
        // Every changed pixel must lie inside the face bounds.
        assertEquals("on the face", placed, changed(t.s.shown(), t.s.original, face));

        t.s.clickTab(1);
        t.s.slide(60);
        // On the Adjust tab, slider 60 must change more pixels than the first placement did.
        assertTrue("a bigger sticker", changed(t.s.shown(), t.s.original, null) > placed);
    }

    /**
     * The bitmap shown in the icon of one strip row.
     */
    private Bitmap thumb(int position) {
        return ((BitmapDrawable) ((ImageView) s.item(R.id.hrv_toolbar, position).findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    // ---- the feature on the picture ----

    /** The region the tool works on. */
    private Rect feature() {
        switch (tool) {
            case LIPS:
            case LIP_COLOR:
                return box(48, 59, 0.2f);
            case NOSE:
                return box(27, 35, 0.3f);
            case EYEBROW_RESHAPE:
            case EYE_BROW:
                return box(17, 26, 0.1f);
            case SLIM:
                return s.face.shape.bounds;
            default:
                return box(36, 47, 0.2f);
        }
    }

    /** The feature with a margin (a third of the face; slim: 20 px): a tool changes nothing outside it. */
    private Rect near() {
        Rect f = feature();
        int m = tool == BeautyTool.SLIM ? 20 : s.face.shape.bounds.width() / 3;
        return new Rect(f.left - m, f.top - m, f.right + m, f.bottom + m);
    }

    /** Bounding box of landmarks from..to, grown by margin x its size on each side. */
    private Rect box(int from, int to, float margin) {
        PointF[] p = s.face.shape.points;
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            l = Math.min(l, p[i].x);
            t = Math.min(t, p[i].y);
            r = Math.max(r, p[i].x);
            b = Math.max(b, p[i].y);
        }
        float w = Math.max(r - l, 8), h = Math.max(b - t, 8);
        return new Rect((int) (l - margin * w), (int) (t - margin * h), (int) (r + margin * w) + 1, (int) (b + margin * h) + 1);
    }

    /** Whether the strip's row position shows the selection outline. */
    private boolean outlined(int position) {
        // A row counts as outlined when its outline holds a drawable other than the transparent
        // round-rect resource unselected rows show.
        ImageView outline = s.item(R.id.hrv_toolbar, position).findViewById(R.id.iconOutline);
        return outline.getDrawable() != null
                && shadowOf(outline.getDrawable()).getCreatedFromResId() != R.drawable.lip_color_outline_transparent_roundrect;
    }

    /** The colour swatch position of the strip shows. */
    private int swatch(int position) {
        // Reads the swatch's colour from the centre pixel of its icon bitmap.
        ImageView icon = s.item(R.id.hrv_toolbar, position).findViewById(R.id.icon);
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * How the feature's pixels that the tool changed moved from the picture's: {cosine between
     * their shift and the way to colour, the part of the way to colour they went}.
     */
    private double[] tint(int colour) {
        Bitmap shown = s.shown();
        Rect area = feature();
        // Clips the box to the bitmap so getPixel stays in range.
        area.intersect(0, 0, shown.getWidth(), shown.getHeight());
        double[] moved = new double[3], way = new double[3];
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                int p = shown.getPixel(x, y), o = s.original.getPixel(x, y);
                int[] dp = {Color.red(p) - Color.red(o), Color.green(p) - Color.green(o), Color.blue(p) - Color.blue(o)};
                // Only pixels whose RGB moved by more than 6 in total count, so untouched skin
                // does not dilute the sums.
                if (Math.abs(dp[0]) + Math.abs(dp[1]) + Math.abs(dp[2]) > 6) {
                    int[] dc = {Color.red(colour) - Color.red(o), Color.green(colour) - Color.green(o), Color.blue(colour) - Color.blue(o)};
                    for (int c = 0; c < 3; c++) {
                        moved[c] += dp[c];
                        way[c] += dc[c];
                    }
                }
            }
        }
        // Example: summed shifts (30, −10, −10) against summed ways (60, −20, −20) give dot 2200,
        // |moved| 33.17 and ww 4400, so the cosine is 1.0 and the part of the way is 0.5.
        double dot = moved[0] * way[0] + moved[1] * way[1] + moved[2] * way[2];
        double mm = Math.sqrt(moved[0] * moved[0] + moved[1] * moved[1] + moved[2] * moved[2]);
        double ww = way[0] * way[0] + way[1] * way[1] + way[2] * way[2];
        // With no changed pixels the cosine is 0, so an untinted feature fails the 0.9 checks.
        return new double[]{mm == 0 ? 0 : dot / (mm * Math.sqrt(ww)), dot / ww};
    }
}
