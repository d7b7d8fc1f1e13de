/*
 * Shows a titleless progress dialog near the top of the screen, with its loading view centred on
 * the offset read from FaceDataStore. The constructor builds the window and, after the first
 * layout, moves it so the view's middle lands on that offset. show starts a background thread that
 * steps through the frame images in R.array.gifimages and posts each change to the main thread.
 * dismiss stops that loop and closes the dialog. The context must be an Activity, since show and
 * dismiss cast it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import timber.log.Timber;

public class LoadingDialog {

    private int topOffset;
    private Dialog dialog;
    private ImageView gifView;
    private TypedArray gifFrames;
    Context context;
    private Thread animationThread = null;
    /**
     * Set by dismiss and cleared by show; the frame loop checks it once per 100 ms step.
     */
    private boolean stopRequested = false;

    public LoadingDialog(Context context) {

        this.dialog = new Dialog(context);
        this.dialog.setCancelable(false);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.myprogress);

        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dims the activity behind to 40 %, while the dialog's own background is transparent.
            window.setDimAmount(0.4F);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(attrs);
        }

        this.gifView = this.dialog.findViewById(R.id.ivGif);
        this.gifFrames = context.getResources().obtainTypedArray(R.array.gifimages);
        this.context = context;
        this.topOffset = FaceDataStore.getInstance().getLoadingTopOffset();
        Timber.d("this.topOffset %s", this.topOffset);

        final View container = this.dialog.findViewById(R.id.loading_container);
        container.setVisibility(View.INVISIBLE);
        // Centre the container on the top offset once its height is known
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int containerHeight = container.getHeight();
                int offsetAdjustment = (containerHeight / 2);

                Timber.e("containerHeight/2 %s", offsetAdjustment);
                Timber.d("getViewTreeObserver this.topOffset %s", topOffset);

                if (window != null) {
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    // With TOP gravity, attrs.y is measured from the top. For example, an offset
                    // of 800 and a 200 px container give 800 - 100 = 700.
                    attrs.y = (topOffset - offsetAdjustment);
                    window.setAttributes(attrs);

                    // When there is no window, the container is never made visible.
                    container.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void show(boolean cancelable) {

        // A second call while the dialog is shown returns before starting another animation
        // thread.
        if (dialog.isShowing())
            return;

        // Cycles the gif frames every 100 ms until dismissed
        stopRequested = false;
        animationThread = new Thread(() -> {
            int i = 0;
            while (!stopRequested) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Timber.e(e);
                }

                // The posted lambda needs its own copy of i, because i changes before the post
                // runs.
                int frame = i;
                (new Handler(context.getMainLooper()))
                        .post(() -> {
                            gifView.setImageResource(gifFrames.getResourceId(frame, 0));
                        });

                ++i;
                // Wraps the frame index; for example, 12 frames cycle from 0 to 11.
                i %= gifFrames.length();
            }
        });
        animationThread.start();

        this.dialog.setCancelable(cancelable);
        Window window = this.dialog.getWindow();
        if (window != null) {
            // Non-focusable while it is shown, so the dialog's decor takes the activity's system
            // UI flags before it can take focus; focus is allowed again afterwards.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            Activity activity = (Activity) this.context;
            // A finishing activity gets no dialog, but the animation thread still runs until
            // dismiss sets stopRequested.
            if (!activity.isFinishing())
                this.dialog.show();
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void dismiss() {
        Activity activity = (Activity) this.context;
        // stopRequested ends the frame loop after at most one more 100 ms sleep, also when the
        // dialog never showed. The dialog itself is left alone while the activity is finishing.
        stopRequested = true;
        if (activity.isFinishing() || !dialog.isShowing())
            return;
        dialog.dismiss();
    }
}
