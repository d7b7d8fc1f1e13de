/*
 * Runs an animation by polling the clock on a single-thread scheduled executor about every 33 ms
 * and turning the elapsed time into an interpolated ratio for an AnimationCallback. start records
 * the start time and schedules frameTask. frameTask reports each ratio until the duration has
 * passed, then reports the end and shuts its executor down. cancel shuts the executor down and
 * reports the end. Frame callbacks run on the executor thread, not on the caller's thread.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of {@link AnimationController}
 * This implementation uses {@link ScheduledExecutorService}.
 */
public class ScheduledAnimationController implements AnimationController {
    
    private Interpolator interpolator;
    long startTime;
    long duration;
    boolean running;
    /**
     * round(1000 / 30) gives 33 ms between frames, about 30 per second.
     */
    private static final int FRAME_DELAY_MS = Math.round(1000f / 30f);
    ScheduledExecutorService executor;
    /**
     * A no-op default, so callbacks can fire before setListener is called; setListener ignores
     * null, so this default is never replaced by null.
     */
    private AnimationCallback listener = new AnimationCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onUpdate(float ratio) {

        }

        @Override
        public void onEnd() {

        }
    };
    private final Runnable frameTask = new Runnable(){
        @Override
        public void run() {
            final long t = SystemClock.uptimeMillis();
            if(t - startTime > duration){
                running = false;
                listener.onEnd();
                executor.shutdown();
                return;
            }
            // Example: with a duration of 300 ms and 150 ms elapsed, the interpolator gets 0.5.
            // The min caps interpolators that overshoot at 1.
            float ratio = Math.min(interpolator.getInterpolation((float)(t-startTime)/duration), 1);
            listener.onUpdate(ratio);
        }
    };

    public ScheduledAnimationController(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void start(long duration) {
        if(duration >= 0){
            this.duration = duration;
        }else{
            // A negative duration falls back to 150 ms.
            this.duration = 150;
        }
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // Each start makes a fresh executor, because the previous one was shut down when its run
        // ended; one still running is shut down here, as its task only stops the current one.
        if (executor != null)
            executor.shutdown();
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(frameTask, 0, FRAME_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel() {
        executor.shutdown();
        listener.onEnd();
    }

    @Override
    public void setListener(AnimationCallback listener) {
        if(listener != null){
            this.listener = listener;
        }
    }
}
