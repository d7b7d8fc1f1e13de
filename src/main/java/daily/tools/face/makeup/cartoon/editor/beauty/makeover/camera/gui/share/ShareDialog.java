/*
 * Shows a bottom share sheet for the image currently held by FaceDataStore. Opening it starts a
 * background thread that writes that bitmap to a temp file, and every share and the dismiss
 * handler join that thread before reading tempImagePath. The sheet offers a fixed Save and More
 * pair plus a scrolling list of eight messaging apps, with installed ones first. Sharing sends an
 * ACTION_SEND image intent either to one app package or, for More, through a system chooser.
 * Dismissing deletes the temp file unless a gallery save wrote the same path, and a successful
 * save is reported through DismissCallback. The image paths, the writer thread and the targets are
 * static, so every instance shares them.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.MainActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BitmapUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ScrollArrows;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.DialogUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.SaveAnimator;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.InterstitialAdHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.FileUtils;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog extends Dialog {

    /**
     * Static targets, so setInstalled and setViewId change these same objects for every dialog
     * instance.
     */
    private static final ShareTarget messengerTarget = new ShareTarget("Messenger", "com.facebook.orca", R.drawable.icon_messenger);
    private static final ShareTarget facebookTarget = new ShareTarget("Facebook", "com.facebook.katana", R.drawable.icon_facebook);
    private static final ShareTarget whatsappTarget = new ShareTarget("WhatsApp", "com.whatsapp", R.drawable.icon_whatsapp_new);
    private static final ShareTarget snapchatTarget = new ShareTarget("Snapchat", "com.snapchat.android", R.drawable.icon_snapchat);
    private static final ShareTarget instagramTarget = new ShareTarget("Instagram", "com.instagram.android", R.drawable.icon_instagram);
    private static final ShareTarget telegramTarget = new ShareTarget("Telegram", "org.telegram.messenger", R.drawable.icon_telegram);
    private static final ShareTarget wechatTarget = new ShareTarget("WeChat", "com.tencent.mm", R.drawable.icon_wechat);
    private static final ShareTarget viberTarget = new ShareTarget("Viber", "com.viber.voip", R.drawable.icon_viber);
    /**
     * Save and More have empty package names. Save is handled by its own click branch and More
     * goes to the chooser, so neither is sent to a package.
     */
    private static final ShareTarget saveTarget = new ShareTarget("Save to\nGallery", "", R.drawable.icon_save);
    private static final ShareTarget moreTarget = new ShareTarget("More", "", R.drawable.vertical_menu);

    /**
     * Set by a gallery save; the dismiss handler compares it with tempImagePath to decide whether
     * to delete the temp file.
     */
    private static String savedImagePath = "";
    /**
     * Filled in by the background writer thread; it stays empty until that thread finishes.
     */
    private static String tempImagePath = "";
    /** Writes tempImagePath; sharing and the dismiss wait for it, so they read this dialog's copy. */
    private static Thread tempImageWriter;
    private Context context;
    private boolean rateUsDisabled;

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private DismissCallback dismissCallback;
    /**
     * Set true only by a successful gallery save during this showing; it gates the dismiss
     * callback.
     */
    private boolean imageSaved = false;

    /**
     * The context is cast to MainActivity on save and to Activity on share, so it must be a
     * MainActivity.
     */
    public ShareDialog(Context context, boolean rateUsDisabled) {
        super(context);
        this.context = context;
        this.rateUsDisabled = rateUsDisabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current bitmap is written off the UI thread; shareToApp and the dismiss wait for it
        // to finish, and shareToApp attaches a stream only when the path is non-empty.
        tempImageWriter = new Thread(() -> {
            tempImagePath = BitmapUtils.saveBitmap(context, FaceDataStore.getInstance().getCurrentBitmap());
            Timber.d("tempImagePath %s", tempImagePath);
        });
        tempImageWriter.start();

        Timber.d("setOnDismissListener");
        // The temp file is deleted on every dismiss. dismissCallback is called without a null
        // check, so it must be set before a save can succeed. imageSaved is reset so the next show
        // starts unsaved. A save made in the same second as the temp copy has the same file name
        // (see BitmapUtils.writeBitmapToFile), so that file is kept.
        setOnDismissListener(dialog -> {
            awaitTempImage();
            // Short-circuit: when the two paths match, deleteFile is not called and deleted is
            // false.
            boolean deleted = !TextUtils.equals(tempImagePath, savedImagePath) && FileUtils.deleteFile(tempImagePath);
            Timber.d("OnDismiss tempImagePath imageFile.toString() %s  deleted? %s", tempImagePath, deleted);
            if (imageSaved) {
                dismissCallback.onDismissed();
            }
            imageSaved = false;
        });

        DialogUtils.setupDialog(this);

        Window window = getWindow();
        // With no window, the rest of the setup is skipped, so no layout or listeners are
        // attached.
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.6F);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_and_share);
        // Outside touches do not close the sheet; the X icon or a back press does.
        setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width is 95 percent of the screen, so 1080 px gives 1026 px; height wraps the content.
        window.setLayout((int) (displayMetrics.widthPixels * 0.95F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // With bottom gravity, y lifts the sheet 40 px above the bottom edge.
        window.getAttributes().y = 40;

        findViewById(R.id.iv_icon_x).setOnClickListener(v -> dismiss());

        AppPrefs.isUserPremium(context);
        // The rate-us pre-check is switched off; this block never runs
        if (false && !AppPrefs.isFirstEditImage(context) && !rateUsDisabled) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                long lastShowedRateUsDate = sharedPreferences.getLong("LAST_SHOWED_RATE_US_KEY", -1L);
                boolean shouldShowRateUs = InterstitialAdHelper.shouldShowRateUs(lastShowedRateUsDate);
                if (shouldShowRateUs) {
                    Timber.d("RateUs dialog is gonna to appear after saving...");
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Order of the app list before it is split by install state.
        ShareTarget[] activeApps = {instagramTarget, whatsappTarget, snapchatTarget, messengerTarget, facebookTarget, wechatTarget, viberTarget, telegramTarget};

        ArrayList<ShareTarget> installedApps = new ArrayList<>();
        ArrayList<ShareTarget> notInstalledApps = new ArrayList<>();

        saveTarget.setViewId(R.id.share_app_item_save);
        moreTarget.setViewId(R.id.share_app_item_more_apps);

        ShareTarget[] staticTargets = {saveTarget, moreTarget};
        for (ShareTarget staticTarget : staticTargets) {

            // Each static item holds its own app_icon and app_label views, found inside the item
            // rather than the dialog.
            RelativeLayout item = findViewById(staticTarget.getViewId());
            ImageView icon = item.findViewById(R.id.app_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(context, staticTarget.getIconResId()));
            TextView label = item.findViewById(R.id.app_label);
            label.setText(staticTarget.getLabel());

            item.setOnClickListener(v -> {
                // One listener body serves both static items, and the clicked view's id picks the
                // branch.
                if (v.getId() == R.id.share_app_item_save) {
                    // Saves the current bitmap to the gallery on the UI thread. A null path means
                    // the save failed, and then nothing changes.
                    savedImagePath = BitmapUtils.saveAndScan(context, FaceDataStore.getInstance().getCurrentBitmap());
                    Timber.d("SAVE_TO_GALLERY imgPath %s", savedImagePath);
                    if (savedImagePath != null) {
                        label.setText("Image\nSaved!");
                        // Disabling the item keeps a second tap from saving the image again.
                        item.setEnabled(false);
                        imageSaved = true;
                        SaveAnimator.animateSave(context, item, icon, label);
                        // This cast requires the dialog to be shown from MainActivity.
                        MainActivity activity = (MainActivity) context;
                        // After 1000 ms the rate-us prompt is offered, unless the activity is
                        // finishing. An IllegalStateException from it is only logged.
                        new Handler().postDelayed(() -> {
                            if (!activity.isFinishing()) {
                                try {
                                    Timber.d("RateUs dialog was shown? %s", InterstitialAdHelper.showRateUs(activity, false, null));
                                } catch (IllegalStateException e) {
                                    Timber.e(e);
                                }
                            }
                        }, 1000);
                    }
                } else if (v.getId() == R.id.share_app_item_more_apps) {
                    shareToApp(context, staticTarget);
                }
            });
        }

        for (ShareTarget appShare : activeApps) {
            // Install state is checked each time the dialog is created, so the order follows apps
            // installed or removed since the last showing.
            boolean isInstalled = ShareTarget.isInstalled(appShare.getPackageName(), context);
            if (isInstalled) {
                installedApps.add(appShare);
            } else {
                notInstalledApps.add(appShare);
            }
            appShare.setInstalled(isInstalled);
        }

        // Installed apps come first, and each group keeps activeApps order. With only WhatsApp and
        // Telegram installed the list reads WhatsApp, Telegram, Instagram, Snapchat, Messenger,
        // Facebook, WeChat, Viber.
        ArrayList<ShareTarget> targets = new ArrayList<>();
        targets.addAll(installedApps);
        targets.addAll(notInstalledApps);
        ShareAppAdapter adapter = new ShareAppAdapter(context, targets);
        HorizontalRecyclerView appRecycler = findViewById(R.id.hrv_apps);
        appRecycler.setAdapter(adapter);

        final ImageView leftArrow = findViewById(R.id.iv_arrow_left_share);
        final ImageView rightArrow = findViewById(R.id.iv_arrow_right_share);
        appRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Arrow visibility is refreshed on every scroll event of the app list.
                ScrollArrows.update(recyclerView, leftArrow, rightArrow);
            }
        });

    }

    /**
     * Called from the More item and from ShareAppAdapter rows. It blocks the calling thread until
     * the temp image is written, then starts the share activity with request code 350.
     */
    static void shareToApp(Context context, ShareTarget target) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        awaitTempImage();
        // If the temp write gave null or an empty path, the intent goes out without an image
        // stream.
        if (tempImagePath != null && !tempImagePath.isEmpty()) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tempImagePath)));
        }

        share.setType("image/png");

        String errorMessage = context.getString(R.string.please_install);

        String title = target.getLabel();

        // Every target gets a single-space text extra.
        switch (title) {
            case "WhatsApp":
                share.putExtra(Intent.EXTRA_TEXT, " ");
                break;
            default:
                share.putExtra(Intent.EXTRA_TEXT, " ");
                break;
        }

        Activity activity = (Activity) context;
        if (target.getLabel().equals("More")) {
            share.putExtra(Intent.EXTRA_TEXT, " ");
            // More opens the system chooser titled Share Image, so any app that accepts image/png
            // can be picked.
            activity.startActivityForResult(Intent.createChooser(share, "Share Image"), 350);
        } else {
            String packageName = target.getPackageName();
            errorMessage = errorMessage + " " + target.getLabel();
            try {
                // An empty package sends nothing here. A named package that is not installed
                // throws ActivityNotFoundException, which shows the please_install string followed
                // by a space and the label, such as WhatsApp.
                if (!packageName.isEmpty()) {
                    share.setPackage(packageName);
                    activity.startActivityForResult(share, 350);
                    // The share is tracked only after startActivityForResult returns without
                    // throwing, under the lowercased label, such as whatsapp.
                    ActivityHelper.trackShare(context, target.getLabel().toLowerCase());
                    Timber.d("packageName %s", packageName);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                Timber.d("errorMessage %s", errorMessage);
            }
        }

    }

    /**
     * Blocks until the writer thread from the most recent onCreate ends, and returns at once if it
     * already has. An interrupt is logged and ends the wait early, so tempImagePath may still be
     * empty.
     */
    private static void awaitTempImage() {
        try {
            tempImageWriter.join();
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }

    /**
     * Called on dismiss only when the image was saved to the gallery during that showing.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
