/*
 * Shows a full-screen translucent dialog that loops a video stored as an app resource, chosen by a
 * FilterModel's video id. show can wait 300 ms first; showNow then checks the model, the activity
 * and the app's help setting before adding a new instance through the activity's fragment manager.
 * With dismissal enabled, the dialog can be closed at once. Otherwise it stays uncancelable until
 * dismissTask runs hideWithAnimation, which reveals the btn_got_it button and enables closing.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.help.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.TransitionActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ApiLevelHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AnimationUtils;

import timber.log.Timber;

public class HelpDialogFragment extends DialogFragment {

    /**
     * Created on the constructing thread's looper; the delayed dismiss posts and their removal all
     * go through this one Handler.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask;
    private View contentView;
    private View videoView;
    private int filterModelId;
    private View gotItButton;

    public HelpDialogFragment() {
        // Holding one Runnable instance lets removeCallbacks cancel whichever post has not fired
        // yet.
        dismissTask = this::hideWithAnimation;
    }

    public static void show(Activity activity, FilterModel filterModel, boolean delayedStart,
                            boolean enableDismiss) {
        if (delayedStart) {
            // The delayed post uses a Handler on the calling thread's looper, so a delayed show
            // must be called from a thread that has a looper.
            new Handler().postDelayed(() -> showNow(activity, filterModel, enableDismiss), 300);
        } else {
            showNow(activity, filterModel, enableDismiss);
        }
    }

    private static void showNow(Activity activity, FilterModel filterModel, boolean enableDismiss) {
        // Returns without showing when there is no model, its video id is -1, the activity is
        // finishing, the activity is destroyed (checked only on API 17 and above), or help is
        // disabled app-wide. A non-null model's name is logged.
        if (filterModel == null
                || filterModel.getVideoResId() == -1
                || activity.isFinishing()
                || ApiLevelHelper.isAtLeastJellyBeanMr1() && activity.isDestroyed()
                || !SelfixApp.getInstance().isHelpEnabled()) {

            if (filterModel != null) {
                String key = filterModel.getName();
                Timber.i("Help for '%s' will be in future version", key);
            }
            return;
        }

        Fragment fragment = HelpDialogFragment.newInstance(filterModel, enableDismiss);

        // The cast requires an AppCompatActivity; the fragment is added without a container and
        // tagged with this class name.
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        FragmentTransaction transaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(fragment, HelpDialogFragment.class.getName());
            transaction.commit();
        }
    }

    private void bindDismissClick(View view) {
        if (view != null) {
            view.setOnClickListener(v -> dismiss());
        }
    }

    private synchronized void hideWithAnimation() {
        // Removing the pending task first stops a second scheduled run from repeating this work.
        handler.removeCallbacks(dismissTask);
        AnimationUtils animation = new AnimationUtils(gotItButton, AnimationUtils.SHOW);
        animation.setDuration(400);
        animation.start();
        bindDismissClick(videoView);
        bindDismissClick(contentView);
        bindDismissClick(gotItButton);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Applies the activity's current system UI visibility flags to the dialog's window.
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getDecorView().setSystemUiVisibility(requireActivity().getWindow().getDecorView()
                .getSystemUiVisibility());
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // Immersive mode is restored only for TransitionActivity hosts.
        if (activity instanceof TransitionActivity) {
            ((TransitionActivity) activity).applyImmersiveMode();
        }
        super.onDismiss(dialog);
    }

    public static HelpDialogFragment newInstance(FilterModel filterModel, boolean enableDismiss) {
        HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        // This argument holds the video resource id, not the model; onViewCreated reads it back as
        // filterModelId.
        args.putInt("FILTER_MODEL_KEY", filterModel.getVideoResId());
        args.putBoolean("ENABLE_DISMISS_KEY", enableDismiss);
        helpDialogFragment.setArguments(args);
        return helpDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R.layout.help_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gotItButton = view.findViewById(daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R.id.btn_got_it);
        filterModelId = getArguments().getInt("FILTER_MODEL_KEY");
        final boolean enableDismiss = getArguments().getBoolean("ENABLE_DISMISS_KEY");

        VideoView videoView = view.findViewById(daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R.id.vv_help_video);
        videoView.setZOrderOnTop(true);
        videoView.setVideoPath("android.resource://" + requireContext().getPackageName() + "/" + filterModelId);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            if (!enableDismiss) {
                int duration = mp.getDuration();
                Timber.d("duration of tutorial video: %s", duration);
                // Example: a 4000 ms video triggers the task at 4 s, before the 6 s fallback; with
                // a 9000 ms video, the fallback fires first. Looping keeps the video playing
                // either way.
                handler.postDelayed(dismissTask, duration);
            }
        });
        videoView.start();
        videoView.requestFocus();

        this.contentView = view;
        this.videoView = videoView;

        if (enableDismiss) {
            // With dismissal enabled, the button is shown and all three views close the dialog
            // right away.
            hideWithAnimation();
        } else {
            setCancelable(false);
        }

        // Posted only when dismissal is disabled, as the enabled case has already run
        // hideWithAnimation. Whichever post fires first runs it, which cancels the other.
        if (!enableDismiss)
            handler.postDelayed(dismissTask, 6000);
    }
}
