/*
 * Shows a brush-size preview: a seek bar in the container reports its progress to a StateListener,
 * and a filled circle drawn on the TransparentCanvas surface shows the size. The overlay is
 * cleared 150 ms after the user stops dragging or after a finished updateProgress. configure must
 * run before updateProgress, because initSeekBar, called from configure, is what looks up the seek
 * bar. Radius and diameter come from the tool's offset through setRadiusFromProgress.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.ImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.animation.ViewAnimations;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;


import timber.log.Timber;

public class BrushSizePanel {
    /**
     * Stays -1 until setRadiusFromProgress runs; diameter below follows the same rule.
     */
    private float radius = -1;
    public TransparentCanvas overlay;
    private ViewGroup container;
    private IndicatorSeekBar seekBar;
    private int fillColor;
    private StateListener seekListener;

    public enum ControlType {
        SeekBar
    }


    public BrushSizePanel(Context context, ViewGroup container, TransparentCanvas overlay, AdjustSeekBarElement controlFloatingWindow) {
        fillColor = ContextCompat.getColor(context, R.color.filter_tools_circle_fill);
        this.container = container;
        this.overlay = overlay;


    }


    public float getRadius() {
        return radius;
    }

    public void hideContainer() {
        ViewAnimations.fadeOut(container);
        container.setVisibility(View.GONE);
    }

    public void reset() {
        hideContainer();
        this.container.removeAllViewsInLayout();
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);

    }

    public void setSeekListener(StateListener seekListener) {
        this.seekListener = seekListener;
    }

    public void updateProgress(float progress, boolean isFinished) {
        // Takes a 0..1 fraction and scales it to the bar's integer units, so 0.3 becomes 30. Needs
        // configure to have run first, or seekBar is still null.
        seekBar.setProgress((int) (progress * 100));


        if (isFinished) {
            // The Handler uses the calling thread's looper, so the clear runs there 150 ms later,
            // after the current circle has been on screen.
            new Handler().postDelayed(this::clearCanvas, 150);
        }

    }


    private void initSeekBar(int startProgress, int min) {

        seekBar = container.findViewById(R.id.indicator_seekbar);

        seekBar.setProgress(startProgress);

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                boolean fromUser = seekParams.fromUser;
                Timber.d("seekBar progress_log2: %s", progress);
                // Values below min (10) are not forwarded to the listener, but the bar itself
                // still moves to them.
                if (progress < min)
                    return;

                if (seekListener != null) {
                    seekListener.onProgressChanged(progress, fromUser);
                }

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onTrackingStopped();
                }

                // Clears the size preview 150 ms after the finger lifts, after onTrackingStopped
                // has been delivered.
                new Handler().postDelayed(() -> {
                    clearCanvas();
                }, 150);

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                if (seekListener != null) {
                    seekListener.onTrackingStarted();
                }

            }
        });
    }

    public void configure(ImageTool currentTool) {

        // The bar starts at 30, and onSeeking ignores values below 10.
        int min = 10;
        int progress = 30;

        initSeekBar(progress, min);
        // The tool keeps its brush-size fraction in offset.
        setRadiusFromProgress(currentTool.getOffset());


    }


    public void clearCanvas() {
        // lockCanvas returns null while the surface is not ready, so the clear is skipped in that
        // case.
        Canvas canvas = overlay.getHolder().lockCanvas();
        // NOTE: if this canvas is not used, then return.

        if (canvas != null) {
            // CLEAR mode sets every pixel to fully transparent, so the views under the overlay
            // show through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlay.getHolder().unlockCanvasAndPost(canvas);
        }


    }

    public void drawCircle(int radius) {
        final Canvas canvas = overlay.getHolder().lockCanvas();
        if (canvas == null) return;

        Paint paint = new Paint();
        paint.setColor(fillColor);

        // Erases the previous circle first, so only the current size is visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The circle is centred on the surface, with radius in pixels as passed in.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, paint);
        overlay.getHolder().unlockCanvasAndPost(canvas);
    }

    private float diameter = -1;

    public float getDiameter() {
        return diameter;
    }

    public void setRadiusFromProgress(float progress) {
        // With offset 0.3, radius = 1.3 × 70 = 91 and diameter = 91 × 3.3333333 ≈ 303.3; an offset
        // of 0 still gives radius 70.
        radius = (progress + 1) * 70;
        diameter = radius * 3.3333333f;
    }

}
