/*
 * Each bound tool's bar writes its value into one shared static EnumMap. Moving a colour tool
 * rebuilds a single ColorMatrix from all six colour values and sets it on the view. Moving grain
 * or vignette re-renders a full pixel array from the pre-tune bitmap. Every rebuild reads all
 * stored values, so the order in which tools were moved does not matter. The map is not
 * synchronized; the seek callbacks that write to it run on the UI thread.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.filter.adjust;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.AdjustSeekBarElement;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.EditorView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;

import java.util.EnumMap;
import java.util.Random;

/**
 * The editor's image tune: brightness, contrast, highlights, shadow, saturation, grain, temperature
 * and vignette, each from -100 to 100 with 0 in the middle of the intensity bar. The values stay
 * while the tune footer is open, so switching between the tools keeps them all.
 * The colour tools are one ColorMatrix shown as the canvas's ColorFilter; grain and vignette are
 * drawn into a preview bitmap made from FaceDataStore's current bitmap (the image before the
 * tune), handed to the editor through PreviewBitmapSource. The editor's ✓ bakes the ColorFilter
 * into the preview, its ✗ shows the current bitmap again; both call resetValues().
 */
public class AdjustmentController {

    public interface PreviewBitmapSource {
        void setBitmap(Bitmap bitmap);

        Bitmap getBitmap();
    }

    /**
     * The bar's extent on each side of 0. Every stored value is divided by it, so 50 becomes 0.5.
     */
    private static final int RANGE = 100;

    /**
     * A missing key reads as 0 through valueOf, so an empty map means an untouched image. The map
     * is static, so values outlive any single binding until resetValues.
     */
    private static final EnumMap<BeautyTool, Integer> values = new EnumMap<>(BeautyTool.class);

    /**
     * Clears only the stored numbers. It neither removes the ColorFilter from the view nor
     * replaces the preview bitmap, so callers restore the view themselves.
     */
    public static void resetValues() {
        values.clear();
    }

    private static int valueOf(BeautyTool tool) {
        Integer value = values.get(tool);
        return value == null ? 0 : value;
    }

    /**
     * Reuses one bar for whichever tool is chosen: the bar shows that tool's stored value, and
     * later movements go to the matching renderer. Nothing is rendered at bind time, only on
     * movement.
     */
    public static void bindAdjustment(Activity activity, FilterModel filterModel, EditorView canvas,
                                      AdjustSeekBarElement bar, BeautyTool tool, PreviewBitmapSource source) {
        // The old listener is dropped first, so that setting the range does not reset the
        // previous tool's value.
        bar.setSeekListener(null);
        bar.setSymmetricRange(RANGE);
        // Set while no listener is attached, so restoring the stored value neither writes it back
        // nor re-renders.
        bar.intensitySeekBar.setProgress(valueOf(tool));
        bar.showIntensityLayout();
        bar.show();
        bar.setSeekListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Stored before rendering, because both renderers read every tool from the map,
                // not from seekParams.
                values.put(tool, seekParams.progress);
                // Grain and vignette change pixels, so they rebuild the preview bitmap. All other
                // tools only change the matrix, which needs no pixel pass.
                if (tool == BeautyTool.GRAIN || tool == BeautyTool.VIGNETTE) {
                    updatePreviewBitmap(canvas, source);
                } else {
                    updateColorFilter(canvas);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    /**
     * A null matrix clears the filter, so returning every colour tool to 0 shows the bitmap
     * unfiltered.
     */
    private static void updateColorFilter(EditorView canvas) {
        ColorMatrix matrix = buildColorMatrix();
        ((ImageView) canvas).setColorFilter(matrix == null ? null : new ColorMatrixColorFilter(matrix));
    }

    /**
     * Returns null while every colour tool is at 0.
     */
    static ColorMatrix buildColorMatrix() {
        // Each value is scaled to -1..1. The stages are post-concatenated as shadow, highlights,
        // contrast, brightness, temperature, then saturation, so each stage acts on the output of
        // the one before.
        float brightness = valueOf(BeautyTool.BRIGHTNESS) / (float) RANGE;
        float contrast = valueOf(BeautyTool.CONTRAST) / (float) RANGE;
        float highlights = valueOf(BeautyTool.HIGHLIGHTS) / (float) RANGE;
        float shadow = valueOf(BeautyTool.SHADOW) / (float) RANGE;
        float saturation = valueOf(BeautyTool.SATURATION) / (float) RANGE;
        float temperature = valueOf(BeautyTool.TEMPERATURE) / (float) RANGE;
        // Exact float comparison holds here: each value is an integer divided by 100, and 0 / 100
        // is exactly 0.
        if (brightness == 0 && contrast == 0 && highlights == 0 && shadow == 0
                && saturation == 0 && temperature == 0)
            return null;

        ColorMatrix matrix = new ColorMatrix();

        // shadow lifts (or deepens) the dark tones and leaves white where it is:
        // out = in * (1 - k) + 255 * k
        float k = 0.3f * shadow;
        // Example: shadow 50 gives k = 0.15, so black becomes 38.25 and 255 stays 255.
        matrix.postConcat(scaleAndShift(1 - k, 255 * k, 255 * k, 255 * k));

        // highlights scale the bright tones most and leave black where it is
        matrix.postConcat(scaleAndShift(1 + 0.35f * highlights, 0, 0, 0));

        // Contrast pivots on 128. At contrast 50, c = 1.3 and t = -38.4, so 128 stays 128 and 200
        // becomes 221.6.
        float c = 1 + 0.6f * contrast;
        float t = 128 * (1 - c);
        matrix.postConcat(scaleAndShift(c, t, t, t));

        // Brightness 100 adds 80 to every channel; -100 subtracts 80.
        float b = 80 * brightness;
        matrix.postConcat(scaleAndShift(1, b, b, b));

        // warm adds red and takes blue, cool the other way round
        float w = 30 * temperature;
        // Temperature 100 gives +30 red and -30 blue; green is never shifted.
        matrix.postConcat(scaleAndShift(1, w, 0, -w));

        // setSaturation(0) at saturation -100 gives greyscale, and 2 at +100 pushes colours past
        // the original. It is applied last, to the already shifted colours.
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(1 + saturation);
        matrix.postConcat(sat);
        return matrix;
    }

    /**
     * A 4×5 matrix that multiplies R, G and B by scale and adds per-channel offsets in 0..255
     * units; alpha is left alone.
     */
    private static ColorMatrix scaleAndShift(float scale, float r, float g, float b) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, r,
                0, scale, 0, 0, g,
                0, 0, scale, 0, b,
                0, 0, 0, 1, 0});
    }

    /**
     * Always starts from FaceDataStore's current bitmap, never from the previous preview, so grain
     * and vignette do not build up across bar movements.
     */
    private static void updatePreviewBitmap(EditorView canvas, PreviewBitmapSource source) {
        Bitmap base = FaceDataStore.getInstance().getCurrentBitmap();
        // A missing or recycled base skips the update and leaves the current preview on screen.
        if (base == null || base.isRecycled())
            return;
        // Read before setBitmap so that the bitmap being replaced can be recycled afterwards.
        Bitmap old = source.getBitmap();

        // When grain and vignette are both 0, the base itself is shown and no copy is made.
        Bitmap preview = base;
        int grain = valueOf(BeautyTool.GRAIN);
        int vignette = valueOf(BeautyTool.VIGNETTE);
        if (grain != 0 || vignette != 0) {
            int width = base.getWidth();
            int height = base.getHeight();
            // Holds width × height ARGB ints: a 2000×1500 image gives 3,000,000 entries, 12 MB, on
            // every bar movement.
            int[] pixels = new int[width * height];
            base.getPixels(pixels, 0, width, 0, 0, width, height);
            // Positive grain adds noise and negative grain blurs instead, with the magnitude as
            // strength; e.g. -40 smooths at 0.4.
            if (grain > 0)
                addGrain(pixels, grain / (float) RANGE);
            else if (grain < 0)
                smooth(pixels, width, height, -grain / (float) RANGE);
            // Vignette runs after grain or smoothing, so the noise at the edges is darkened or
            // lightened along with them.
            if (vignette != 0)
                applyVignette(pixels, width, height, vignette / (float) RANGE);
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            preview.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        // The source and the view both get the new bitmap before the old one is recycled, so
        // nothing still displays it when it is freed.
        source.setBitmap(preview);
        canvas.setImageBitmap(preview);
        // a former preview is no longer shown anywhere
        if (old != null && old != base && old != preview && !old.isRecycled())
            old.recycle();
    }

    /**
     * The same seed every time, so the grain does not flicker while the bar moves.
     */
    private static void addGrain(int[] pixels, float amount) {
        Random random = new Random(7);
        // Grain 100 gives amplitude 70, so each pixel shifts by -70..70. Grain 1 gives amplitude 0
        // and leaves the pixels unchanged.
        int amplitude = (int) (70 * amount);
        for (int i = 0; i < pixels.length; i++) {
            // The same offset goes to R, G and B, so the noise changes brightness, not hue. The
            // sequence repeats for the same size and value.
            int noise = random.nextInt(2 * amplitude + 1) - amplitude;
            int p = pixels[i];
            // Alpha is copied. Each channel is clamped to 0..255 so that overflow cannot carry
            // into the next byte.
            pixels[i] = (p & 0xFF000000)
                    | (clamp(((p >> 16) & 0xFF) + noise) << 16)
                    | (clamp(((p >> 8) & 0xFF) + noise) << 8)
                    | clamp((p & 0xFF) + noise);
        }
    }

    /**
     * Negative grain: blends the image with a 3x3 box blur of itself.
     */
    private static void smooth(int[] pixels, int width, int height, float amount) {
        // Reads from a copy so that already blurred neighbours do not feed into later pixels.
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the borders, so corners average 4 pixels and edges 6; n
                // counts them for the mean.
                for (int yy = Math.max(0, y - 1); yy <= Math.min(height - 1, y + 1); yy++) {
                    for (int xx = Math.max(0, x - 1); xx <= Math.min(width - 1, x + 1); xx++) {
                        int p = source[yy * width + xx];
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                        n++;
                    }
                }
                // amount 1 replaces the pixel with the mean and 0.5 takes the midpoint; the
                // original alpha is kept.
                int p = source[y * width + x];
                pixels[y * width + x] = (p & 0xFF000000)
                        | (mix((p >> 16) & 0xFF, r / n, amount) << 16)
                        | (mix((p >> 8) & 0xFF, g / n, amount) << 8)
                        | mix(p & 0xFF, b / n, amount);
            }
        }
    }

    /**
     * Positive darkens the edges, negative lightens them; the middle stays as it is.
     */
    private static void applyVignette(int[] pixels, int width, int height, float amount) {
        // Distance is normalised by the half-diagonal, so d is 0 at the centre and 1 at the
        // corners.
        float cx = width / 2f;
        float cy = height / 2f;
        float maxDistance = (float) Math.sqrt(cx * cx + cy * cy);
        // A positive amount blends toward black, a negative one toward white.
        int target = amount > 0 ? 0 : 255;
        float strength = Math.abs(amount) * 0.8f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / maxDistance;
                // Pixels within 0.4 of the half-diagonal are skipped. Beyond that, e rises from 0
                // to 1 at the corners and the blend grows with e².
                if (d <= 0.4f)
                    continue;
                float e = (d - 0.4f) / 0.6f;
                // Example: amount 1 gives strength 0.8. A pixel at d = 0.7 has e = 0.5 and f =
                // 0.2, so a channel of 200 becomes 160.
                float f = strength * e * e;
                int i = y * width + x;
                int p = pixels[i];
                pixels[i] = (p & 0xFF000000)
                        | (mix((p >> 16) & 0xFF, target, f) << 16)
                        | (mix((p >> 8) & 0xFF, target, f) << 8)
                        | mix(p & 0xFF, target, f);
            }
        }
    }

    /**
     * A linear blend rounded to the nearest int and clamped: f = 0 returns from, f = 1 returns to.
     */
    private static int mix(int from, int to, float f) {
        return clamp(Math.round(from + (to - from) * f));
    }

    /**
     * Keeps a channel within 0..255 before it is shifted into place.
     */
    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
