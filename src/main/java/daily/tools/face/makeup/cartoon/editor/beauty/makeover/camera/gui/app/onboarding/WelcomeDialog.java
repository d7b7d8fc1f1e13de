package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.billing.PurchaseHandler;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BillingErrors;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.DeviceUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.DialogUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import timber.log.Timber;

public class WelcomeDialog extends Dialog {

    private Context context;

    public void setListener(WelcomeDialogListener listener) {
        this.listener = listener;
    }

    private WelcomeDialogListener listener;

    public WelcomeDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
    }

    private boolean secondStepShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if(window == null){
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.6f);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_welcome);
        setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.CENTER);

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        setCancelable(false);

        boolean deviceHasNotchDisplay = DeviceUtils.hasNotchDisplay(context);
        Timber.e("WelcomeDialog_deviceHasNotchDisplay %s", deviceHasNotchDisplay);

        ImageView background = (ImageView) findViewById(R.id.iv_welcome_background);

        if(!deviceHasNotchDisplay) {
            background.setScrollY(20);
        }

        setupBilling();

        //CONTINUE BUTTON CODE
        continueButton = findViewById(R.id.welcome_continue_btn);
        continueButton.setOnClickListener(v -> {
            ViewHelper.disableBriefly(continueButton);

            if(secondStepShown){

                try {

                    Timber.e("GlobalObject.getInstance().inAppBillingHelper1 %s", FaceDataStore.getInstance().panel);
                    if(FaceDataStore.getInstance().panel != null) {

                        Timber.e("inAppBillingHelper1.subscribe");

                        FaceDataStore.getInstance().panel.purchase((Activity) context, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }

            } else {
                secondStepShown = true;
                background.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_purchase_screen_first));
                ((TextView)findViewById(R.id.tv_purchase_price)).setVisibility(View.VISIBLE);

                (findViewById(R.id.welcome_to_selfix)).setVisibility(View.INVISIBLE);

                (findViewById(R.id.unlock_all_features)).setVisibility(View.VISIBLE);

                ImageView iconX = findViewById(R.id.iv_icon_x);
                new Handler().postDelayed(() -> {
                    iconX.setVisibility(View.VISIBLE);
                    //fade in
                    Animation fade_in = new AlphaAnimation(0.0f, 1.0f);
                    fade_in.setInterpolator(new DecelerateInterpolator());
                    fade_in.setDuration(1000);
                    iconX.setAnimation(fade_in);
                }, 2500);

                iconX.setOnClickListener(icon -> {
                    dismiss();
                    if(listener != null) {
                        listener.onDismiss();
                    }
                });

                iconX.setOnLongClickListener(icon -> {
                    ViewHelper.showToastNearView(icon, context.getString(R.string.str_close), context);
                    return true;
                });

                if(listener != null) {
                    listener.onContinue();
                }
            }
        });

        thumbnailsGrid = findViewById(R.id.thumbnails_grid);
        populateThumbnails(context, thumbnailsGrid, v -> continueButton.performClick());
    }

    private TextView continueButton;
    private GridLayout thumbnailsGrid;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Timber.d("WelcomeDialog hasFocus? %s", hasFocus);
        if(hasFocus)
        {
            DialogUtils.applyFocus(this);
        }
    }

    private void setupBilling(){

        Activity activity = (Activity) context;
        FaceDataStore.getInstance().panel = new PurchaseHandler(new PurchaseHandler.PurchaseCallback() {

            @Override
            public void onError(int responseCode) {

                activity.runOnUiThread(() -> {
                    try {

                        SuperToast superToast = SuperActivityToast.create(context, new Style(), 1);
                        superToast.setText(context.getString(R.string.in_app_billing_error) + " error code: "+ BillingErrors.describe(responseCode));
                        superToast.setDuration(2000);
                        superToast.setFrame(2);
                        superToast.setColor(PaletteUtils.getSolidColor("F44336"));
                        superToast.setAnimations(4);
                        superToast.show();

                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    dismiss();
                    try {
                        if(listener != null)
                            listener.onDismiss();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                });
                ActivityHelper.trackBillingError(context);
            }

            @Override
            public void onNotPurchased() {
                ActivityHelper.trackPurchase(context, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");

                FaceDataStore.getInstance().flipped = true;
                try {

                    SuperToast superToast = SuperActivityToast.create(context, new Style(), 1);
                    superToast.setText(context.getString(R.string.premium_message));
                    superToast.setDuration(2000);
                    superToast.setFrame(2);
                    superToast.setColor(PaletteUtils.getSolidColor("4CAF50"));
                    superToast.setOnDismissListener((view, token) -> dismiss());
                    superToast.setAnimations(4);
                    superToast.show();

                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            @Override
            public void onBillingReady() {
                Timber.i("onBillingInitialized1");

            }

            @Override
            public void onPremiumChanged(boolean premium) {
                if(premium){
                    ActivityHelper.trackPremium(context);
                }

                FaceDataStore.getInstance().flipped = premium;

                try {

                    SuperToast superToast = SuperActivityToast.create(context, new Style(), 1);
                    superToast.setText(context.getString(premium ? R.string.premium_message : R.string.premium_no_purchase));
                    superToast.setDuration(2000);
                    superToast.setFrame(2);
                    superToast.setColor(PaletteUtils.getSolidColor(premium ? "4CAF50" : "F44336"));
                    superToast.setOnDismissListener((view, token) -> {
                        if(premium) {
                            Intent intent = new Intent();
                            intent.putExtra("purchased", true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();

                            dismiss();
                        }
                    });
                    superToast.setAnimations(4);
                    superToast.show();

                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }, activity);

        FaceDataStore.getInstance().panel.init();
        Timber.i("end of initBilling GlobalObject.getInstance().inAppBillingHelper %s", FaceDataStore.getInstance().panel);
    }

    public static void populateThumbnails(Context context, GridLayout thumbnailsGrid, View.OnClickListener listener) {

        thumbnailsGrid.removeAllViews();

        String[] titles = context.getResources().getStringArray(R.array.features_in_purchase_screen);
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.thumbnails_in_purchase_screen);
        LayoutInflater inflater = LayoutInflater.from(context);
        for(int i = 0; i < 8; i++) {
            ConstraintLayout containerForTextAndThumbnail = (ConstraintLayout) inflater.inflate(R.layout.purchase_screen_thumbnail, thumbnailsGrid, false);
            RoundedImageView featureSample = containerForTextAndThumbnail.findViewById(R.id.riv_thumbnail_image);
            featureSample.setImageDrawable(typedArray.getDrawable(i));
            TextView featureTitle = containerForTextAndThumbnail.findViewById(R.id.tv_caption);
            featureTitle.setText(titles[i]);

            ViewGroup.MarginLayoutParams params = (GridLayout.LayoutParams) containerForTextAndThumbnail.getLayoutParams();
            params.topMargin = 50;
            containerForTextAndThumbnail.setLayoutParams(params);

            containerForTextAndThumbnail.setOnClickListener(listener);
            thumbnailsGrid.addView(containerForTextAndThumbnail);
        }

        typedArray.recycle();
    }

    public interface WelcomeDialogListener {
        void onDismiss();
        void onContinue();
    }
}
