/*
 * Wires an editing toolbar found inside rootView: undo and redo buttons, a restore button, a
 * change-face button, an intensity seek bar and an apply button. Clicks and restore-button touches
 * are forwarded to the TouchListener, and each click then calls updateButtonStates, which reads
 * EditHistory on the main thread to dim or enable undo and redo and to show or hide the restore
 * and change-face containers. Those show and hide calls also move the intensity bar's margins. The
 * public landmarkMode flag changes the change-face button's action, tooltip and margin. All views
 * are looked up once in the constructor, so rootView must already contain every ID used.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.EditHistory;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.TouchListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

/**
 * Holds references to the toolbar views and routes their events; the TouchListener may be null, in
 * which case clicks and touches are consumed and do nothing.
 */
public class AdjustSeekBarElement implements View.OnClickListener {
    public boolean landmarkMode = false;
    public IndicatorSeekBar intensitySeekBar;
    public Button applyButton;
    private TouchListener touchListener;
    private OnSeekChangeListener seekChangeListener;
    private Context context;
    private View rootView;
    private EditHistory history;
    /**
     * The coord* fields are the container views whose visibility is toggled, while the plain
     * button fields are the views that receive clicks.
     */
    private View backwardButton, forwardButton, restoreButton, changeFaceButton, coordBackward,
            coordForward, coordRestore, coordChangeFace;
    private RelativeLayout intensityLayout;

    public AdjustSeekBarElement(Context context,
                                TouchListener listener,
                                EditHistory history,
                                View rootView,
                                OnSeekChangeListener seekChangeListener) {
        this.context = context;
        this.rootView = rootView;
        this.history = history;
        this.touchListener = listener;
        this.seekChangeListener = seekChangeListener;
        initViews();
    }

    /**
     * Finds every view and attaches listeners; runs from the constructor, so the getters and
     * show/hide methods can use the fields right away.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        backwardButton = rootView.findViewById(R.id.history_btn_backward);
        forwardButton = rootView.findViewById(R.id.history_btn_forward);
        backwardButton.setOnLongClickListener(view -> {
            ViewHelper.showToastNearView(view, context.getString(R.string.backward),
                    context);
            return true;
        });
        forwardButton.setOnLongClickListener(view -> {
            ViewHelper.showToastNearView(view, context.getString(R.string.forward), context);
            return true;
        });
        restoreButton = rootView.findViewById(R.id.history_btn_restore);
        changeFaceButton = rootView.findViewById(R.id.btn_change_face);
        changeFaceButton.setOnLongClickListener(view -> {
            // The tooltip text is read from landmarkMode at long-press time, so it follows later
            // calls to setLandmarkMode.
            int textId = (landmarkMode ? R.string.landmark_adjustment : R.string.change_face);
            ViewHelper.showToastNearView(view, context.getString(textId), context);
            return true;
        });
        coordBackward = rootView.findViewById(R.id.coord_backward);
        coordForward = rootView.findViewById(R.id.coord_forward);
        coordChangeFace = rootView.findViewById(R.id.coord_change_face);
        coordRestore = rootView.findViewById(R.id.coord_restore);
        intensitySeekBar = rootView.findViewById(R.id.sb_intensity);
        intensityLayout = rootView.findViewById(R.id.rl_intensity_layout);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        changeFaceButton.setOnClickListener(this);
        // Returning true consumes every motion event, so the restore button never runs its own
        // click handling and each down, move and up event reaches onImageTouch.
        restoreButton.setOnTouchListener((view, motionEvent) -> {
            if (touchListener == null) {
                return true;
            }
            touchListener.onImageTouch(motionEvent);
            return true;
        });
        applyButton = rootView.findViewById(R.id.btnApply);
        applyButton.setOnClickListener(view -> {
            if (touchListener == null) {
                return;
            }
            touchListener.onApply();
        });
        intensitySeekBar.setOnSeekChangeListener(seekChangeListener);
    }

    /**
     * Applies only when the change-face view is a FloatingActionButton; it swaps in the landmark
     * icon and replaces the long-click tooltip with fixed landmark text whatever landmarkMode
     * holds.
     */
    private void updateLandmarkIcon() {
        if (changeFaceButton instanceof FloatingActionButton) {
            FloatingActionButton floatingActionButton = (FloatingActionButton) changeFaceButton;
            floatingActionButton.setImageResource(R.drawable.icon_landmark_dots);
            changeFaceButton.setOnLongClickListener(view -> {
                ViewHelper.showToastNearView(view, context.getString(R.string.landmark_adjustment), context);
                return true;
            });
        }
    }

    /**
     * Called 200 ms after resetThumb to put back the ripple thumb.
     */
    private void applyThumbDrawable() {
        if (intensitySeekBar != null) {
            intensitySeekBar.setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_selector_thumb_ripple_drawable));
        }
    }

    /**
     * Makes the change-face container visible and lifts it by 50dp when undo is available or
     * landmark mode is on, otherwise by 0; with density 2.0 the lift is 100 px.
     */
    private void showAdjustButton() {
        coordChangeFace.setVisibility(View.VISIBLE);
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams changeFaceButtonParams =
                (RelativeLayout.LayoutParams) coordChangeFace.getLayoutParams();
        if (history.canGoBackward() || landmarkMode) {
            changeFaceButtonParams.bottomMargin = (int) (50 * density);
        } else {
            changeFaceButtonParams.bottomMargin = (int) (0 * density);
        }
        coordChangeFace.setLayoutParams(changeFaceButtonParams);
    }

    public void setSeekListener(OnSeekChangeListener seekChangeListener) {
        this.seekChangeListener = seekChangeListener;
        intensitySeekBar.setOnSeekChangeListener(this.seekChangeListener);
    }

    public void hideAdjustButton() {
        coordChangeFace.setVisibility(View.GONE);
    }

    public void hide() {
        // Posted to the main looper so it can be called from any thread; the view changes on a
        // later message, not immediately.
        new Handler(Looper.getMainLooper()).post(() -> rootView.setVisibility(View.GONE));
    }

    /**
     * Besides hiding undo and redo, narrows the intensity bar's left margin to 20dp;
     * showCoordButtons restores 100dp.
     */
    public void hideCoordButtons() {
        coordBackward.setVisibility(View.INVISIBLE);
        coordForward.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams intensityParams = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        intensityParams.leftMargin = (int) context.getResources().getDimension(R.dimen.dimen_20dp);
        intensityLayout.setLayoutParams(intensityParams);
    }

    public void hideIntensityLayout() {
        intensityLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Pairs with showCoordRestore: the intensity bar's right margin is 20dp without restore and
     * 70dp with it.
     */
    public void hideCoordRestore() {
        coordRestore.setVisibility(View.GONE);
        setRightMargin(R.dimen.dimen_20dp);
    }

    public void showApplyButton() {
        applyButton.setVisibility(View.VISIBLE);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> rootView.setVisibility(View.VISIBLE));
    }

    @Override
    public void onClick(View view) {
        // With no listener the click is ignored entirely, including the button-state refresh
        // below.
        if (touchListener == null) {
            return;
        }
        int viewId = view.getId();
        switch(viewId) {
            case R.id.btn_change_face:
                // In landmark mode the change-face button ends adjustment through onEnd; otherwise
                // it calls onMove.
                ViewHelper.disableBriefly(view);
                if (landmarkMode) {
                    touchListener.onEnd();
                } else {
                    touchListener.onMove();
                }
                break;
            case R.id.history_btn_backward:
                touchListener.onCancel();
                break;
            case R.id.history_btn_forward:
                touchListener.onRelease();
                break;
            default:
                break;
        }
        // Refreshes after every handled click so undo and redo reflect the history change the
        // listener just made.
        updateButtonStates();
    }

    public void showCoordButtons() {
        coordBackward.setVisibility(View.VISIBLE);
        coordForward.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams intensityParams = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        intensityParams.leftMargin = (int) context.getResources().getDimension(R.dimen.dimen_100dp);
        intensityLayout.setLayoutParams(intensityParams);
    }

    public void showIntensityLayout() {
        intensityLayout.setVisibility(View.VISIBLE);
    }

    public void showCoordRestore() {
        coordRestore.setVisibility(View.VISIBLE);
        setRightMargin(R.dimen.dimen_70dp);
    }

    /**
     * Runs on the main looper; each unavailable history direction gets its button made unclickable
     * and set to 0.7 alpha.
     */
    public void updateButtonStates() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (history.canGoForward()) {
                forwardButton.setClickable(true);
                forwardButton.setAlpha(1f);
            } else {
                forwardButton.setClickable(false);
                forwardButton.setAlpha(0.7f);
            }
            // Undo availability also drives the restore container, which in turn sets the
            // intensity bar's right margin.
            if (history.canGoBackward()) {
                backwardButton.setClickable(true);
                backwardButton.setAlpha(1f);
                showCoordRestore();
            } else {
                backwardButton.setClickable(false);
                backwardButton.setAlpha(0.7f);
                hideCoordRestore();
            }
            // The change-face container is shown only if both the history and the app allow it; if
            // the history allows it but the app does not, its visibility is left unchanged, and in
            // landmark mode it is never hidden here.
            if (history.canChangeFace()) {
                SelfixApp application = SelfixApp.getInstance();
                if (application.isChangeFaceAvailable()) {
                    showAdjustButton();
                }
            } else if (!landmarkMode) {
                hideAdjustButton();
            }
        });
    }

    private void setRightMargin(int marginRes) {
        RelativeLayout.LayoutParams intensityParams = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        intensityParams.rightMargin = (int) context.getResources().getDimension(marginRes);
        intensityLayout.setLayoutParams(intensityParams);
    }

    public void hideApplyButton() {
        applyButton.setVisibility(View.INVISIBLE);
    }

    public View getForwardButton() {
        return forwardButton;
    }

    public View getRestoreButton() {
        return restoreButton;
    }

    public View getBackwardButton() {
        return backwardButton;
    }

    public void setRestoreAlpha(float alpha) {
        restoreButton.setAlpha(alpha);
    }

    /**
     * Stores the flag, then re-runs the margin and icon updates, since both read landmarkMode or
     * depend on the mode.
     */
    public void setLandmarkMode(boolean landmark) {
        this.landmarkMode = landmark;
        showAdjustButton();
        updateLandmarkIcon();
    }

    /**
     * Shows a temporary thumb and schedules the ripple thumb 200 ms later; new Handler() binds to
     * the calling thread's Looper, so the caller's thread must have one.
     */
    public void resetThumb() {
        if (intensitySeekBar != null) {
            intensitySeekBar.setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_custom_indicator_bg_oval_alpha));
            new Handler().postDelayed(this::applyThumbDrawable, 200);
        }
    }

    /**
     * Centres the bar on zero: for range 50 it spans -50 to 50, starts at 0, and the tick mark and
     * fill start from the middle.
     */
    public void setSymmetricRange(int range) {
        intensitySeekBar.setMin(-range);
        intensitySeekBar.setMax(range);
        intensitySeekBar.setTickMarkInCenter(true);
        intensitySeekBar.setStartPointInCenter(true);
        intensitySeekBar.setProgress(0);
    }
}
