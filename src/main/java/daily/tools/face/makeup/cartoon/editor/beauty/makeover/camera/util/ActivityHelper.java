/*
 * Turns app events into info-level Timber log lines through one private event method, with each
 * public method supplying a fixed event name and a detail. The detail is either the caller's
 * argument or, through screen, the simple class name of the passed context. Most methods use the
 * context only for that name, and some ignore it. openLink is the one method that does more than
 * log: it also starts an activity.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import timber.log.Timber;

/**
 * Usage events of the app, written to the log (Timber), plus opening a web link.
 */
public class ActivityHelper {

    /**
     * With a null detail only the name is logged; otherwise both are, as in "event crop: 16:9".
     */
    private static void event(String event, Object detail) {
        if (detail == null) {
            Timber.i("event %s", event);
        } else {
            Timber.i("event %s: %s", event, detail);
        }
    }

    /**
     * Null for a null context, which event then logs as a bare event name.
     */
    private static String screen(Context context) {
        return context == null ? null : context.getClass().getSimpleName();
    }

    /** Opens the URL in the app that views it (the browser for web links). */
    public static void openLink(Context context, String url) {
        event("open_link", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "no app opens %s", url);
        }
    }

    public static void onViewLongClicked(Context context, View view) {
        // The detail is built by concatenation, so it is never null: a null context gives text
        // starting with "null". A null view throws NullPointerException.
        event("view_long_clicked", screen(context) + " " + view.getClass().getSimpleName());
    }

    public static void trackStickerSaved(Context context, String iconUrl) {
        event("sticker_saved", iconUrl);
    }

    /**
     * transform and message are joined as "transform: message"; a null part appears as "null".
     */
    public static void reportArtbotError(Context context, String transform, String message) {
        event("artbot_error", transform + ": " + message);
    }

    public static void onFiltersLoaded(Context context) {
        event("artbot_filters_loaded", screen(context));
    }

    public static void trackPurchaseStarted(Context context, String sku) {
        event("purchase_started", sku);
    }

    public static void trackBillingError(Context context) {
        event("billing_error", screen(context));
    }

    public static void trackPremiumActive(Context context) {
        event("premium_active", screen(context));
    }

    public static void trackPurchaseCompleted(Context context, String sku) {
        event("purchase_completed", sku);
    }

    public static void trackPurchase(Context context, String sku) {
        event("purchase", sku);
    }

    public static void trackPremium(Context context) {
        event("premium", screen(context));
    }

    public static void onPurchase(Context context, String sku) {
        event("purchase_result", sku);
    }

    public static void trackVideoWatched(Context context, int page) {
        // The page number is boxed and logged as the detail.
        event("video_watched", page);
    }

    public static void trackShare(Context context, String app) {
        event("share", app);
    }

    public static void reportSelection(Context context, String selection) {
        event("face_selected", selection);
    }

    public static void logShare(Context context, String packageName) {
        event("share_saved", packageName);
    }

    public static void trackCrop(Context context, String cropRatio) {
        event("crop", cropRatio);
    }

    public static void trackSave(Context context) {
        event("save", screen(context));
    }

    public static void trackCancel(Context context) {
        event("cancel", screen(context));
    }

    public static void trackImageFilter(Context context) {
        event("image_filter", screen(context));
    }

    public static void trackRetouch(Context context) {
        event("retouch", screen(context));
    }

    public static void trackShowcaseFilter(Context context) {
        event("showcase_filter", screen(context));
    }

    public static void trackShowcaseBackward(Context context) {
        event("showcase_backward", screen(context));
    }

    public static void trackShowcaseForward(Context context) {
        event("showcase_forward", screen(context));
    }

    public static void trackPremiumShown(Context context) {
        event("premium_shown", screen(context));
    }

    public static void trackTouchDown(Context context) {
        event("touch_down", screen(context));
    }

    public static void trackStart(Context context) {
        event("start", screen(context));
    }

    public static void trackMultipleFaces(Context context) {
        event("multiple_faces", screen(context));
    }

    public static void trackBackClick(Context context) {
        event("back_click", screen(context));
    }

    public static void trackRelease(Context context) {
        event("release", screen(context));
    }

    public static void trackSkipped(Context context) {
        event("skipped", screen(context));
    }

    public static void trackMakeup(Context context) {
        event("makeup", screen(context));
    }

    public static void trackPurchaseScreen(Context context) {
        event("purchase_screen", screen(context));
    }
}
