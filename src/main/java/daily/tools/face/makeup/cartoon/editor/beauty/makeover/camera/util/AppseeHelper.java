/*
 * Keeps one process-wide flag for whether an analytics session runs, and decides from the stored
 * consent preference whether to start the session at once or show the consent dialog first. The
 * dialog's listeners write that preference and then start the session, clear the flag or open the
 * premium screen. Starting goes through a guard on the flag, so repeated starts log only once.
 * Apart from that log line, starting a session has no effect.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.GoPremiumActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.consent.AppseeConsentDialog;

import timber.log.Timber;

/**
 * Session analytics (Appsee) with the user's consent. The analytics service itself is not
 * available here: its stand-in only writes to the log that a session runs; nothing is recorded
 * or sent.
 */
public class AppseeHelper {

    /**
     * Static and not persisted: it is false again after every process start, while the stored
     * consent outlives the process, so startSession restarts the session from the preference.
     */
    private static boolean sessionRunning;

    /**
     * Asks whether usage may be recorded. "ok" stores the consent and starts the session, "no"
     * (when withNo) stores the refusal, "pay" (when withPay) opens the premium screen instead.
     */
    public static void showCollectingConsentDialog(FragmentActivity activity, boolean withNo, boolean withPay) {
        AppseeConsentDialog dialog = AppseeConsentDialog.newInstance();
        dialog.setOkListener(() -> {
            AppPrefs.setAppseeEnabled(activity, true);
            startAnalytics();
        });
        // Without withNo no refusal listener is set, so on that path a refusal is never stored and
        // the dialog can be shown again on a later startSession.
        if (withNo) {
            dialog.setNoListener(() -> {
                AppPrefs.setAppseeEnabled(activity, false);
                // Only resets the flag, so a later consent logs a fresh start; no other state is
                // torn down.
                sessionRunning = false;
                Timber.i("Appsee consent refused");
            });
        }
        if (withPay) {
            dialog.setPayListener(() -> activity.startActivity(new Intent(activity, GoPremiumActivity.class)));
        }
        // Each call adds a new dialog fragment under this tag; the tag does not stop a second
        // dialog from being shown over the first.
        dialog.show(activity.getSupportFragmentManager(), "appsee_consent");
    }

    /**
     * Starts the session when the user has consented; otherwise asks first (the same dialog,
     * with the same options).
     */
    public static void startSession(FragmentActivity activity, boolean withNo, boolean withPay) {
        // The preference is read on every call, so a consent stored by the dialog earlier skips
        // the dialog from then on.
        if (AppPrefs.isAppseeEnabled(activity)) {
            startAnalytics();
        } else {
            showCollectingConsentDialog(activity, withNo, withPay);
        }
    }

    /** Opens the page that explains what session analytics records. */
    public static void openAppseeDetails(AppseeConsentDialog dialog) {
        // requireContext throws if the dialog is not attached, so this must be called while the
        // dialog is showing.
        ActivityHelper.openLink(dialog.requireContext(), dialog.getString(R.string.appsee_details_url));
    }

    private static void startAnalytics() {
        // Guard makes starting idempotent: consent followed by another startSession call logs only
        // one start.
        if (!sessionRunning) {
            sessionRunning = true;
            Timber.i("Appsee session started (stand-in: nothing is recorded)");
        }
    }
}
