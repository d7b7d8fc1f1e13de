/*
 * Hosts the main photo editor. It loads a picture from a share intent, a bundled demo resource or
 * a file path, downscales it, stores it in the FaceDataStore singleton and shows it on the canvas.
 * On the first resume a worker thread converts the image to an OpenCV matrix and runs face
 * detection. It then tracks a single face, opens face selection for several, or warns when none is
 * found. Footer taps map to a BeautyTool, wait for detection and tracking, check landmarks, then
 * launch tool, crop or filter activities; quick adjustments instead run in place through
 * AdjustmentController. Results read back from FaceDataStore in onActivityResult are pushed onto
 * EditHistory, which the undo and redo callbacks walk, while a first-edit tutorial chains showcase
 * steps through request codes.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.Meri_Add_Wali_Class;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BitmapUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.EditHistory;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ApiLevelHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.filter.adjust.AdjustmentController;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding.OnboardingListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding.WelcomeDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog.CustomDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog.NoCreditsDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.share.ShareDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.AdjustSeekBarElement;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.FooterPanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.LoadingDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.NonTouchableCoordinatorLayout;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.PanelHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.TransparentCanvas;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.EditorView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.FooterClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.TouchListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.alert.NoFaceDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AnimationUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppseeHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.TutorialHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.TutorialStep;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import timber.log.Timber;

import java.io.File;
import java.util.Collections;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as the callback target for footer clicks, footer panel events, canvas touches, the
 * no-credits upgrade button and onboarding. Most user actions therefore arrive through the
 * overridden methods below rather than through listeners set in initViews.
 */
public class MainActivity extends BaseActivity implements FooterClickListener, FooterPanel.FooterListener, TouchListener, NoCreditsDialog.UpgradeCallback, OnboardingListener
{

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // versions; it runs once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Edited image shown on the canvas. setCurrentBitmap ignores null or recycled bitmaps, so this
     * keeps the last valid one.
     */
    private Bitmap currentBitmap;
    /**
     * Unedited reference image, shown while the canvas is pressed and copied into each history
     * entry together with the current image.
     */
    private Bitmap originalBitmap;
    /**
     * True until the first onResume starts face detection, so detection runs once per activity
     * instance.
     */
    private boolean firstResume;
    /**
     * Touch width reported by the container's finger-size listener and passed to ToolActivity; 35
     * is used until a measurement arrives.
     */
    private float fingerSize = 35.0F;
    /**
     * Ten slots reused by detectFaces, which reinitialises every slot before each detection, so at
     * most ten faces fit.
     */
    private FaceResult[] faceResults = new FaceResult[10];
    private boolean usedDemoPic;
    private boolean firstEditImage;
    private boolean showingTutorial;
    private boolean allowMakeupInTutorial;
    /**
     * Guards against overlapping footer actions. It is cleared when a tool is chosen and set again
     * on each early return, in onResume and after quick adjustments.
     */
    private boolean actionEnabled;
    /**
     * Volatile because the ACTION_UP worker thread polls it while a main-thread Handler clears it
     * 300 ms after a press.
     */
    private volatile boolean touchDownLocked;
    private boolean imageSaved = false;

    private EditorView userPhotoCanvas;
    private FooterPanel footerPanel;

    private AdjustSeekBarElement controlBar;
    private PercentRelativeLayout bottomToolbarContainer;
    private BrushSizePanel filterToolsBar;
    private TranslateAnimation toolbarAnimation;
    HorizontalRecyclerView footerMenu;

    WelcomeDialog onboardingDialog = null;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ViewGroup editFooter;
    private FloatingActionButton btnSave;
    private FloatingActionButton btnBack;
    Meri_Add_Wali_Class meraAD;
    /**
     * Tool picked by the last footer click. Non-null means a tool launch is pending, and
     * onFooterClick ignores taps until it is reset to null.
     */
    private BeautyTool toolsType;
    /**
     * Whether the chosen tool needs a detected face; when detection finds none, such tools show
     * the no-face dialog instead of opening.
     */
    private boolean requiresFace;
    protected EditHistory history;

    private BaseLoaderCallback openCvLoaderCallback;

    /**
     * String form of the demo resource URI or shared image URI, used as the artbot filter path
     * when the intent extras carry no file path.
     */
    private String demoImageUri = null;
    LinearLayout zoomShowcaseLayout;
    /**
     * Regular showcase padding, converted from pixels to density-independent units.
     */
    private int showcasePadding;

    /**
     * Never reassigned in this class, so onSaveClicked takes the share dialog branch.
     */
    private boolean useShareDialog = true;

    /**
     * Highlights the first footer item after onboarding is skipped. TutorialHelper returns with
     * request code 100, which onActivityResult handles by clicking that item or by ending the
     * tutorial.
     */
    private void showSecondShowcase() {
        int controlOffset = 0;
        // Dividing the pixel dimension by display density gives a dp count. For example, 48 px on
        // a 3.0 density screen gives 16, and the step below uses half of that, 8.
        showcasePadding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);

        View trackView = footerPanel.getItemView(0);

        String title = getString(R.string.showcase_second_title);
        String subtitle = getString(R.string.showcase_second_text);

        TutorialStep firstStep = new TutorialStep(trackView,
                title,
                subtitle,
                showcasePadding / 2, false);

        TutorialHelper.show(this, 100, controlOffset,
                                Collections.singletonList(firstStep), com.braunster.tutorialview.object.TutorialBuilder.Position.RIGHT);
    }

    private void showSaveAndBackButtons() {
        btnSave.show();
        btnBack.show();
    }

    private void hideSaveAndBackButtons() {
        btnSave.hide();
        btnBack.hide();
    }

    /**
     * Posts with zero delay so the checks run after the current main-thread work. The welcome
     * dialog then shows only if the activity is still alive, the app state is ready and the footer
     * has not been scrolled.
     */
    private void showOnboardingDialog() {
        new Handler().postDelayed(() -> {
            if(isFinishing())
                return;

            // isDestroyed exists only from API 17, hence the version check before calling it.
            if (ApiLevelHelper.isAtLeastJellyBeanMr1() && isDestroyed()) {
                return;
            }

            if(!SelfixApp.getAppState().isReady()) {
                return;
            }

            // A null footer panel does not block the dialog; the panel exists only after
            // footerMenu's post in initViews has run. Only a scrolled panel returns early.
            if (footerPanel == null) {
            } else if (footerPanel.isScrolled()) {
                return;
            }

            try {
                onboardingDialog = new WelcomeDialog(this);

                // Replaces the purchase listener, so purchase results while onboarding is open go
                // to MainPurchaseListener.
                purchaseListener = new MainPurchaseListener(this);

                onboardingDialog.setListener(new MainDismissListener(this));
                onboardingDialog.show();
            }
            catch (Exception exp) {
                // Any failure while building or showing the dialog is logged and shown as a toast
                // instead of ending the activity.
                Timber.e(exp);
                Toast.makeText(this, exp.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }, 0L);
    }

    /**
     * Shows the adjustment footer for the image-tune item and wires its Cancel and Done buttons.
     * Both buttons restore the save and back buttons, hide the footer, clear the canvas color
     * filter and reset AdjustmentController.
     */
    private void setupEditFooter() {
        // Raises the bottom toolbar by 6.25 percent so it sits above the edit footer;
        // hideFooterEdit puts the margin back to zero.
        bottomToolbarContainer.setLayoutParams(ViewHelper.applyBottomMarginPercent(6.25F, bottomToolbarContainer));

        editFooter = (ViewGroup) findViewById(R.id.footer_v_x_main_activity);
        editFooter.setVisibility(View.VISIBLE);
        footerPanel.setFooterType(5);
        footerPanel.show();

        ImageButton ibCancel = (ImageButton) editFooter.findViewById(R.id.footer_ib_cancel);
        // Cancel drops the live color filter and reloads the stored bitmap, so the previewed
        // adjustment never reaches FaceDataStore or the history.
        ibCancel.setOnClickListener(view -> {

            showSaveAndBackButtons();
            hideFooterEdit();
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            setCurrentBitmap(FaceDataStore.getInstance().getCurrentBitmap());
            userPhotoCanvas.setImageBitmap(currentBitmap);
            userPhotoCanvas.hideTools();
            AdjustmentController.resetValues();
        });

        ImageButton ibDone = (ImageButton) editFooter.findViewById(R.id.footer_ib_done);
        // Done bakes the canvas color filter into a new bitmap, stores it as the current bitmap,
        // shows it unfiltered and records a history entry.
        ibDone.setOnClickListener(view -> {

            showSaveAndBackButtons();
            hideFooterEdit();
            // The filter must be read here, before setColorFilter(null) two lines below clears it
            // from the view.
            ColorFilter colorFilter = ((ImageView) userPhotoCanvas).getColorFilter();
            FaceDataStore.getInstance().setCurrentBitmap(BitmapUtils.applyColorFilter(currentBitmap, colorFilter));
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            setCurrentBitmap(FaceDataStore.getInstance().getCurrentBitmap());
            userPhotoCanvas.setImageBitmap(currentBitmap);
            userPhotoCanvas.hideTools();
            AdjustmentController.resetValues();
            pushHistoryState();
        });
    }

    /**
     * Runs on the worker thread started in onResume. It converts currentBitmap to a three-channel
     * OpenCV matrix, lets the face engine fill faceResults, and records the count and selection in
     * FaceDataStore. setDetected(true) is what the wait loop in onFooterClick polls, so it is set
     * even when the matrix is empty.
     */
    private void detectFaces() {

        try
        {
            Bitmap bitmap = currentBitmap;
            Mat rgbaMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Mat rgbMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
            // bitmapToMat fills the four-channel RGBA matrix. The engine is given the RGB copy, so
            // the RGBA matrix is released right after conversion.
            Utils.bitmapToMat(bitmap, rgbaMat, false);
            Imgproc.cvtColor(rgbaMat, rgbMat, Imgproc.COLOR_RGBA2RGB);
            rgbaMat.release();

            // initialize all array elements
            for(int i = 0; i < 10; i++) {
                faceResults[i] = new FaceResult();
                faceResults[i].reset();
            }

            // Detection works on the unrotated, unmirrored image, and tracking later reads these
            // two values from the store.
            FaceDataStore.getInstance().rotationDegrees = 0;
            FaceDataStore.getInstance().mirrored = false;

            if(!rgbMat.empty()) {
                // The engine receives the native matrix address and writes into the ten-slot
                // array; its return value is the face count.
                int numFacesOrig = SelfixApp.getFaceEngine(this).detectFaces(rgbMat.getNativeObjAddr(), faceResults);
                FaceDataStore.getInstance().setFaceResults(faceResults, numFacesOrig);
                FaceDataStore.getInstance().setSelectedFace(0);

                // The selected face becomes 0 when at least one face is found and -1 otherwise, so
                // a photo with no faces has no selection.
                if (numFacesOrig >= 1) {
                    FaceDataStore.getInstance().setSelectedFace(0);
                }
                else {
                    FaceDataStore.getInstance().setSelectedFace(-1);
                }

                rgbMat.release();
            }

            FaceDataStore.getInstance().setDetected(true);

            // Garbage collection is requested on the UI thread once the large matrices have been
            // released.
            runOnUiThread(System::gc);

            // Footer type 0 is the main item set. The panel can still be null if initViews' post
            // has not run yet; the catch then logs the exception.
            runOnUiThread(()-> {
                try {
                    footerPanel.setFooterType(0);
                }
                catch(Exception e) {
                    Timber.e(e);
                }
            });
        }
        catch (NullPointerException exp) {
            // A null currentBitmap surfaces here as NullPointerException and memory exhaustion as
            // OutOfMemoryError. Both show a toast and close the activity on the UI thread.
            runOnUiThread(()->{
                Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            }); }
        catch (OutOfMemoryError exp){
            runOnUiThread(()->{
                Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }

    /**
     * Tracks landmarks for the selected face only, using the rotation and mirror flags kept in
     * FaceDataStore. It then marks makeup data as loaded, which releases the footer's wait loop.
     * It does nothing when no faces were detected.
     */
    private void initMakeupFaces() {

        if(FaceDataStore.getInstance().getFaceCount() <= 0)
            return;

        try 
        {
            Bitmap bitmap = currentBitmap;
            Mat rgbaMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Mat rgbMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
            Utils.bitmapToMat(bitmap, rgbaMat, false);
            Imgproc.cvtColor(rgbaMat, rgbMat, Imgproc.COLOR_RGBA2RGB);
            rgbaMat.release();

            // The tracking call takes an array, so the single selected result is wrapped in a
            // one-element array and the count passed is 1.
            FaceResult[] selectedFace = {FaceDataStore.getInstance().getSelectedFaceResult() };

            if (!rgbMat.empty()) {
                SelfixApp.getTrackingEngine().trackFaces(rgbMat.getNativeObjAddr(), selectedFace, 1, FaceDataStore.getInstance().rotationDegrees, FaceDataStore.getInstance().mirrored);
                rgbMat.release();
            }

            FaceDataStore.getInstance().setLoaded(true);
        }
        catch (NullPointerException | OutOfMemoryError e) {
            // On failure the activity closes and setLoaded is skipped, so no tool proceeds on
            // partial tracking data.
            runOnUiThread(this::finish);
            Timber.e(e);
            Timber.e("EXCEPTION in makeup_init");
        }
    }

    /**
     * Opens the purchase screen from the no-credits dialog. A completed purchase closes it and
     * replays a click on the first footer item, so the user continues straight into that item.
     */
    @Override
    public void onUpgrade() {
        CustomDialog dialog = new CustomDialog(this, R.layout.screen_purchase_screen_first, true);

        purchaseListener = productId -> {
            dialog.dismiss();

            // getChildAt returns null when the menu has no laid-out children, and the click is
            // then skipped.
            View firstItem = footerMenu.getChildAt(0);
            if (firstItem != null)
                firstItem.performClick();

            Timber.d("onUserIsPremium! CustomDialog from MainActivity no more credits - magic!");
        };
        dialog.show();
    }

    @Override
    public void onArtBot() {
        // 44 selects the artbot branch of switchBottomToolbar, which opens FiltersActivity with
        // the artbot flag set.
        switchBottomToolbar(44);
    }

    /**
     * Chooses the input image in this order: an ACTION_SEND image, then a bundled demo picture,
     * then a file path from the extras. It returns null when nothing decodes or no extras exist,
     * which makes onCreate finish the activity.
     */
    public Bitmap getBitmapFromPreviousActivity() {

        Intent intent = getIntent();

        Timber.d("getBitmapFromPreviousActivity intent %s", intent);

        Bitmap inputBmp = getBitmapFromSendIntent(intent);
        if (inputBmp != null)
            return inputBmp;

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {

            boolean isDemoPic = bundle.getBoolean("USED_DEMO_PIC");
            if(isDemoPic) {
                usedDemoPic = true;
                // When the key is missing, the fallback resource is used; an explicit -1 skips
                // decoding and leaves the result null.
                int demoPicRes = bundle.getInt("DEMO_PIC_RES", R.drawable.noimage);

                if(demoPicRes != -1)
                {
                    // android.resource URIs address a packaged resource by package name and
                    // numeric id, so the demo picture decodes through the same URI path as shared
                    // images.
                    String strUri = "android.resource://" + getApplicationContext().getPackageName() + "/" + demoPicRes;
                    Uri imageUri = Uri.parse(strUri);
                    demoImageUri = imageUri.toString();

                    Timber.d("USED_DEMO_PIC imageUri %s", demoImageUri);

                    inputBmp = BitmapUtils.decodeUriToScreen(this, imageUri);
                }
            }
            else {
                usedDemoPic = false;
                try
                {
                    // A missing path makes new File throw NullPointerException, which the catch
                    // turns into a toast and finish; the method then returns null.
                    String imagePath = bundle.getString("URI_PIC_PATH");
                    Timber.d("imagePath: %s \n image file size: %s KB", imagePath, new File(imagePath).length()/1024L);
                    inputBmp = BitmapUtils.decodeFileToScreenRotated(this, imagePath);
                }
                catch(NullPointerException exp) {

                    Timber.e(exp);
                    Toast.makeText(this, "Image Load Failed...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

        return inputBmp;
    }

    /**
     * The result returns as request 302 in onActivityResult, which shows the buttons hidden here
     * again. Transitions are suppressed both by the flag and by overridePendingTransition.
     */
    void openCropActivity() {
        hideSaveAndBackButtons();

        Intent intent = new Intent(MainActivity.this, CropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, 302);
        overridePendingTransition(0, 0);
    }

    /**
     * Passes the chosen tool, the measured finger size and the demo flag; the DEMO_PIC_RES key
     * here carries the boolean usedDemoPic. The result returns as request 300.
     */
    void openToolActivity() {

        hideSaveAndBackButtons();

        Intent intent = new Intent(MainActivity.this, ToolActivity.class);
        intent.putExtra("TOOL_KEY", toolsType);
        intent.putExtra("FINGERSIZE_KEY", fingerSize);
        intent.putExtra("DEMO_PIC_RES", usedDemoPic);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, 300);
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the edit history, the seek-bar and brush panels that share it, binds the canvas and
     * schedules footer panel creation. It runs from onCreate before any bitmap is loaded.
     */
    void initViews() 
    {  

        zoomShowcaseLayout = (LinearLayout) findViewById(R.id.zoom_showcase_layout);
        zoomShowcaseLayout.bringToFront();


        history = new EditHistory();


        // The control bar receives the history so it can enable or disable its backward and
        // forward buttons.
        controlBar = new AdjustSeekBarElement(
                this,
                this,
                history,
                findViewById(R.id.control_bar), null
        );


        filterToolsBar = new BrushSizePanel(
                getBaseContext(),
                (ViewGroup) findViewById(R.id.filter_tools),
                (TransparentCanvas) findViewById(R.id.tools_ui),
                controlBar
        );

        try {
            // GPUImage's constructor throws IllegalStateException when OpenGL ES 2.0 is
            // unavailable. The instance is discarded because only this check is wanted.
            new GPUImage(getBaseContext());
        } catch(IllegalStateException e){
            Toast.makeText(this, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
            Timber.e(e);
        }
        
        userPhotoCanvas = (TouchImageView) findViewById(R.id.user_photo_canvas);
        userPhotoCanvas.setFilterToolsBar(filterToolsBar);
        
        ((NonTouchableCoordinatorLayout) findViewById(R.id.mainContainer)).setOnFingerSizeCaughtListener(fingerWidth -> fingerSize = fingerWidth);


        footerMenu = (HorizontalRecyclerView) findViewById(R.id.footer_menu);
        this.arrowLeft = (ImageView) findViewById(R.id.iv_arrow_left);
        this.arrowRight = (ImageView) findViewById(R.id.iv_arrow_right);

        // The footer panel is created only after footerMenu has been laid out, so footerPanel
        // stays null until then. Code that can run earlier checks it for null.
        footerMenu.post(() -> {
            footerPanel = new FooterPanel(
                    getBaseContext(),
                    getWindowManager(),
                    MainActivity.this,
                    footerMenu,
                    arrowLeft,
                    arrowRight,
                    usedDemoPic
            );

            footerPanel.setFooterListener(MainActivity.this);
            footerPanel.setFooterType(0);
        });

        btnBack = (FloatingActionButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> {
            // Disabling the button briefly stops a double tap from triggering two back actions.
            ViewHelper.disableBriefly(btnBack);
            onBackClicked(v);
        });

        btnBack.setOnLongClickListener(v -> {
            ViewHelper.showToastNearView(v, getString(R.string.back), MainActivity.this);
            return true;
        });

        btnSave = (FloatingActionButton) findViewById(R.id.btnSave);
        btnSave.setOnLongClickListener(v -> {
            ViewHelper.showToastNearView(v, getString(R.string.save), MainActivity.this);
            return true;
        });
        btnSave.setOnClickListener(new MainViewClickListener(this));

        bottomToolbarContainer = (PercentRelativeLayout) findViewById(R.id.bottom_toolbar_container);

        new PanelHolder(footerPanel);
    }

    /**
     * The worker thread only posts the block back to the UI thread, so the share dialog or the
     * SaveActivity launch runs there after this call returns. Dismissing the share dialog resets
     * adjustments and opens StartActivity flagged as a saved image.
     */
    public void onSaveClicked(View view) 
    {
        ViewHelper.disableBriefly(btnSave);

        ActivityHelper.trackSave(MainActivity.this);

        new Thread(() -> runOnUiThread(()-> {
                if (useShareDialog)
                {
                    ShareDialog shareDialog = new ShareDialog(this, usedDemoPic);
                    shareDialog.setDismissCallback(() -> {
                            try
                            {
                                AdjustmentController.resetValues();
                                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                                intent.putExtra("USER_SAVED_IMAGE", true);
                                startActivity(intent);
                            }
                            catch(Exception e) {
                                Timber.e(e);
                            }
                    });
                    shareDialog.show();

                }
                else
                {
                    Intent intent = new Intent(MainActivity.this, SaveActivity.class);
                    intent.putExtra("DEMO_PIC_RES", usedDemoPic);
                    startActivityForResult(intent, 303);
                }
            }
        )).start();


    }

    /**
     * Animates the bottom toolbar and, once the animation ends, opens the screen for the given
     * code: 2 tool, 3 crop, 4 filters, 44 artbot filters. Any other code only animates.
     * clearToolbarAnimation runs when those screens return.
     */
    public void switchBottomToolbar(int type)
    {
        toolbarAnimation = AnimationUtils.createToolbarAnimation(bottomToolbarContainer);
        bottomToolbarContainer.setAnimation(toolbarAnimation);
        bottomToolbarContainer.animate().withEndAction(() -> runOnUiThread(() -> {
            Timber.d("prlBottomToolbarContainer type %s", type);

            switch(type){

                // A failure while launching the tool is logged rather than thrown out of the
                // animation end action.
                case 2:      try { openToolActivity(); } catch(Exception ex) { Timber.e(ex); } break;
                case 3:       openCropActivity(); break;

                case 4:    openFiltersActivity(false); break;
                case 44:
                    Timber.d("TYPE_ARTBOT_FILTERS_ACTIVITY %s", type);
                    openFiltersActivity(true);
                    break;
                default: break;
            }
        })).start();
    }

    /**
     * Steps the edit history back one entry and restores it. A null entry means the start of
     * history has been reached, and only a toast is shown.
     */
    @Override
    public void onCancel(){ 
        ActivityHelper.trackCancel(MainActivity.this);
        
        EditHistory.HistoryEntry historyEntry = history.back();
        if (historyEntry != null){
            restoreHistoryState(historyEntry);
        }
        else {
            Toast.makeText(MainActivity.this, "Original Image", Toast.LENGTH_SHORT).show();
            Timber.d("Original Image");
        }
    }

    /**
     * Opens the filters screen unless another action is running, or the first-edit tutorial is
     * active on a photo with a face. It resets the zoom markers to -1 and disables actions until
     * onResume enables them again.
     */
    @Override
    public void onImageFilter() 
    {
        if (!actionEnabled)
            return;
        
        if (FaceDataStore.getInstance().getFaceCount() >= 1 && AppPrefs.isFirstEditImage(this))
            return;

        FaceDataStore.getInstance().lastScale = -1.0f;
        FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
        ((TouchImageView) userPhotoCanvas).onDrawn = false;
        userPhotoCanvas.hideTools();
        actionEnabled = false;
        
        ActivityHelper.trackImageFilter(MainActivity.this);

        switchBottomToolbar(4);
    }

    /**
     * Ignores null and recycled bitmaps, so an empty lookup in FaceDataStore keeps the previous
     * image instead of clearing it.
     */
    public void setCurrentBitmap(Bitmap bitmap){

        if(bitmap != null && !bitmap.isRecycled())
            currentBitmap = bitmap;
    }

    /**
     * Frees both the shared FaceDataStore bitmaps and this activity's own references, then resets
     * history, the label, detection state and adjustments. It runs before leaving for
     * StartActivity.
     */
    public void recycleBitmaps()
    {
        if(FaceDataStore.getInstance().sourceBitmap != null) {

            FaceDataStore.getInstance().sourceBitmap.recycle();
            FaceDataStore.getInstance().sourceBitmap = null;
        }

        if(FaceDataStore.getInstance().currentBitmap != null) {

            FaceDataStore.getInstance().currentBitmap.recycle();
            FaceDataStore.getInstance().currentBitmap = null;
        }

        if(originalBitmap != null) {

            // The isRecycled check skips a bitmap that has already been recycled. This can happen
            // when this field refers to a bitmap just recycled through FaceDataStore above.
            if (!originalBitmap.isRecycled())
                originalBitmap.recycle();
            originalBitmap = null;
        }

        if(currentBitmap != null) {

            if (!currentBitmap.isRecycled())
                currentBitmap.recycle();
            currentBitmap = null;
        }

        FaceDataStore.getInstance().setLabel("");
        history.clear();
        imageSaved = false;
        FaceDataStore.getInstance().setDetected(false);
        FaceDataStore.getInstance().setLoaded(false);
        // -1 is distinct from 0, the count that onBackPressed accepts as a photo with no faces.
        FaceDataStore.getInstance().setFaceCount(-1);
        FaceDataStore.getInstance().setFaceAngle(-1);
        AdjustmentController.resetValues();
    }

    /**
     * Switches the footer to item set 1 and shows the arrows. It is skipped during the first-edit
     * tutorial when a face was found.
     */
    @Override
    public void onRetouch() 
    {
        if (FaceDataStore.getInstance().getFaceCount() >= 1 && AppPrefs.isFirstEditImage(this))
            return;
        
        ActivityHelper.trackRetouch(MainActivity.this);

        footerPanel.setFooterType(1);
        footerPanel.show();
        setArrowsVisible(true);
    }

    /**
     * Onboarding completion leads straight to the purchase screen.
     */
    @Override
    public void onFinished() {

        showPurchaseScreen();
    }

    /**
     * Follows the same rule as setCurrentBitmap, for the reference image.
     */
    public void setOriginalBitmap(Bitmap bitmap) {

        if(bitmap != null && !bitmap.isRecycled())
            originalBitmap = bitmap;
    }

    /**
     * Adds an entry holding mutable copies of both bitmaps plus the face data, so later edits or
     * recycling of the live bitmaps leave stored entries unchanged. It returns false when either
     * bitmap is missing or recycled, or when copying fails for lack of memory.
     */
    public boolean pushHistoryState() {
        boolean result = false;

        if( currentBitmap != null && !currentBitmap.isRecycled() &&
                originalBitmap != null && !originalBitmap.isRecycled() ) {

            try {

                int numFaces = FaceDataStore.getInstance().getFaceCount();
                int selectedFace = FaceDataStore.getInstance().getSelectedFace();
                int rotationDegrees = FaceDataStore.getInstance().rotationDegrees;
                boolean mirrored = FaceDataStore.getInstance().mirrored;

                result = history.addElement(currentBitmap.copy(currentBitmap.getConfig(), true),
                        originalBitmap.copy(originalBitmap.getConfig(), true),
                        FaceDataStore.getInstance().getFaceResults(),
                        numFaces, selectedFace,
                        rotationDegrees, mirrored, null, null);
            }
            catch(OutOfMemoryError | IllegalStateException exp) {
                System.gc();

                Timber.e(exp, "mHistory.addElement");
            }

            // The first entry is the baseline; only with two or more entries is there anything to
            // step back to, so the buttons are refreshed then.
            if (controlBar != null && history.size() > 1){
                runOnUiThread(()-> {
                        controlBar.updateButtonStates();});
            }
        }

        return result;
    }

    /**
     * Resets the zoom markers and opens FaceSelectActivity. Its result, request 304, runs tracking
     * again for whichever face was chosen.
     */
    public void openFaceSelect()
    {
        FaceDataStore.getInstance().lastScale = -1.0f;
        FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
        ((TouchImageView) userPhotoCanvas).onDrawn = false;
        userPhotoCanvas.hideTools();

        Intent intent = new Intent(MainActivity.this, FaceSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, 304);
        overridePendingTransition(0, 0);
    }


    /**
     * Dispatches on the request codes used by this class's launchers and tutorial steps. The save
     * and back buttons, which each launcher hides, are shown again first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {    
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("MainActivity onActivityResult_requestCode %s", requestCode);
        Timber.d("MainActivity onActivityResult_resultCode %s, intent %s", resultCode, data);

        showSaveAndBackButtons();

        // A flipped image or one without faces changes which footer items apply, so the panel
        // reloads its items and the flip flag is cleared.
        if (FaceDataStore.getInstance().flipped || FaceDataStore.getInstance().getFaceCount() <= 0)
        {
            if (footerPanel != null)
                footerPanel.refreshItems();

            if (FaceDataStore.getInstance().flipped)
                FaceDataStore.getInstance().flipped = false;
        }

        System.gc();
        
        // Tool result: the edited bitmap is taken from FaceDataStore and recorded, and the
        // tutorial advances to its first step, variant 0, the backward button.
        if (requestCode == 300)
        {
            Timber.d("requestCode %s", "TOOL_ACTIVITY_REQUEST");

            clearToolbarAnimation();

            if (resultCode == RESULT_OK)
            {
                Bitmap newBitmap = FaceDataStore.getInstance().getCurrentBitmap();
                
                if (newBitmap != null)
                {
                    setCurrentBitmap(newBitmap);
                    userPhotoCanvas.setImageBitmap(currentBitmap);
                    pushHistoryState();

                    checkAndShowShowcase(0);
                }
            }
            
            toolsType = null;
            FaceDataStore.getInstance().lastScale = -1.0f;
            FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).onDrawn = false;
            
            // Restores the zoom saved before the tool opened. A missing pair or null parts throw
            // on unboxing, and the catch then keeps the -1 markers set above.
            try
            {
                Pair<Float, PointF> lastZoomDetails = FaceDataStore.getInstance().scaleAndPoint;
                float lastZoomScale = lastZoomDetails.first;
                PointF lastZoomPoint = lastZoomDetails.second;
                FaceDataStore.getInstance().lastScale = lastZoomScale;
                FaceDataStore.getInstance().lastPoint.set(lastZoomPoint);

                Timber.d("post: revert to user zoom scale: lastZoomDetails %s", lastZoomDetails);
            }
            catch(Exception e) {
                Timber.e(e);
            }
            
            userPhotoCanvas.hideTools();
            
            // A tutorial skipped inside the tool still needs the first-edit flag cleared, which
            // onShowcaseFinished does.
            if(FaceDataStore.getInstance().tutorialSkipped && AppPrefs.isFirstEditImage(this))
            {
                onShowcaseFinished(RESULT_OK);
            }
        }
        else if (requestCode == 302)
        {
            Timber.d("requestCode %s", "CROP_ACTIVITY_REQUEST");
            
            toolsType = null;
            
            clearToolbarAnimation();
            
            if (resultCode == RESULT_OK)
            {
                Bitmap newBitmap = FaceDataStore.getInstance().getCurrentBitmap();
                Bitmap origBitmap = FaceDataStore.getInstance().getSourceBitmap();
                // Crop changes both images, so both must be present before either is accepted.
                if (newBitmap != null && origBitmap != null)
                {
                    setCurrentBitmap(newBitmap);
                    setOriginalBitmap(origBitmap);
                    userPhotoCanvas.setImageBitmap(currentBitmap);
                    pushHistoryState();
                }
            }
            
            FaceDataStore.getInstance().lastScale = -1.0f;
            FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).onDrawn = false;
            userPhotoCanvas.hideTools();
        }
        else if (requestCode == 301)
        {
            Timber.d("requestCode %s", "FILTERS_ACTIVITY_REQUEST");
            
            toolsType = null;
            
            clearToolbarAnimation();
            
            if (resultCode == RESULT_OK)
            {
                Bitmap newBitmap = FaceDataStore.getInstance().getCurrentBitmap();
                
                if (newBitmap != null)
                {
                    setCurrentBitmap(newBitmap);
                    userPhotoCanvas.setImageBitmap(currentBitmap);
                    pushHistoryState();
                }
            }
            
            FaceDataStore.getInstance().lastScale = -1.0f;
            FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).onDrawn = false;
            userPhotoCanvas.hideTools();
        }
        else if (requestCode == 303)
        {
            Timber.d("requestCode %s", "SAVE_ACTIVITY_REQUEST");
            
        }
        else if (requestCode == 350)
        {
            Timber.d("requestCode %s intent data %s", "SHARE_IMAGE_REQUEST", data);
        }
        else if (requestCode == 5)
        {
            Timber.d("requestCode %s", "Constants.TYPE_PREMIUM_ACTIVITY");

            // Only a real purchase, not a one-time save, refreshes the footer and opens its first
            // item.
            if (resultCode == RESULT_OK)
            {
                boolean saveOnce = data.getBooleanExtra("save_once", false);
                boolean purchase = data.getBooleanExtra("purchased", false);
                if (!saveOnce && purchase)
                {
                    footerPanel.refreshItems();
                    View v = footerMenu.getChildAt(0);
                    if (v != null)
                        v.performClick();
                }
            }
        }
        else if (requestCode == 304)
        {
            Timber.d("requestCode %s", "FACE_SELECT_ACTIVITY_REQUEST");

            // Face selection changes which face is tracked, so tracking runs again and the undo
            // and redo buttons refresh.
            initMakeupFaces();

            controlBar.updateButtonStates();
        }
        else if (requestCode == 100)
        {
            Timber.d("requestCode %s", "ShowCaseUtils.FILTER_REQUEST_CODE");
            Timber.d("GlobalObject.getInstance().g_skipTutorial %s", FaceDataStore.getInstance().tutorialSkipped);

            // Showcase for the first footer item: a skipped tutorial ends here; otherwise the item
            // is clicked for the user.
            if (resultCode == RESULT_OK)
            {
                if(FaceDataStore.getInstance().tutorialSkipped)
                {
                    onShowcaseFinished(RESULT_OK);
                }
                else
                {
                    ActivityHelper.trackShowcaseFilter(MainActivity.this);

                    View v = footerMenu.getChildAt(0);
                    if (v != null)
                        v.performClick();
                }
            }
        }
        else if (requestCode == 103)
        {
            Timber.d("requestCode %s", "ShowCaseUtils.BACKWARD_REQUEST_CODE");

            // Backward step: the undo click is performed for the user, then the forward step,
            // variant 1, is shown.
            if (resultCode == RESULT_OK){

                ActivityHelper.trackShowcaseBackward(MainActivity.this);

                controlBar.getBackwardButton().performClick();
                checkAndShowShowcase(1);
            }
        }
        else if(requestCode == 104)
        {
            Timber.d("requestCode %s", "ShowCaseUtils.FORWARD_REQUEST_CODE");

            // Forward step: the redo click is performed, then the final save step, variant 3, is
            // shown; its result 106 ends the tutorial.
            if (resultCode == RESULT_OK)
            {
                ActivityHelper.trackShowcaseForward(MainActivity.this);
                controlBar.getForwardButton().performClick();
                checkAndShowShowcase(3);
            }
        }
        else if(requestCode == 106)
        {
            Timber.d("requestCode %s", "ShowCaseUtils.FINISH_REQUEST_CODE");

            onShowcaseFinished(RESULT_OK);
        }
        else if (requestCode == 9999)
        {
            if (resultCode == RESULT_OK)
            {
                Timber.d("requestCode %s", "REQUEST_CODE_MATISSE");
            }
        }
    }

    /**
     * Ends the first-edit tutorial for good by clearing the preference and the local flags. With
     * RESULT_OK it offers a try-now dialog that leaves for StartActivity as if an image was saved.
     */
    private void onShowcaseFinished(int resultCode)
    {
        Timber.d("resultCode %s (RESULT_OK == %s)", resultCode, RESULT_OK);
        
        AppPrefs.setFirstEditImage(this, false);
        
        firstEditImage = false;
        showingTutorial = false;
        FaceDataStore.getInstance().tutorialSkipped = false;

        if(resultCode == RESULT_OK) {

            ActivityHelper.trackPremiumShown(this);
            try
            {
                CustomDialog dialog = new CustomDialog(MainActivity.this, R.layout.dialog_try_now);
                dialog.setTryNowListener(v -> {
                     goToStartActivity(true);

                });
                dialog.show();
            }
            catch (Exception e){
                Timber.e(e);
            }
        }
    }
    
    /**
     * Press-and-hold comparison: ACTION_DOWN shows the original and ACTION_UP shows the edit
     * again; other actions are ignored. The 300 ms lock keeps the original up for a minimum time,
     * so a 50 ms tap still shows it until about 300 ms after the press.
     */
    @Override
    public void onImageTouch(MotionEvent event) 
    {
        int action = event.getAction();
        
        switch (action)
        {
            case MotionEvent.ACTION_UP:
                // The wait runs on a new thread so the UI thread stays free to run the Handler
                // that clears the lock; waiting on the UI thread would block that Handler.
                new Thread(()->{
                    while (touchDownLocked) {
                        try {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                    runOnUiThread(()-> {
                        controlBar.setRestoreAlpha(1.0f);
                        userPhotoCanvas.setImageBitmap(currentBitmap);
                        userPhotoCanvas.hideTools();});
                }).start();
                break;
                
            case MotionEvent.ACTION_DOWN:
                controlBar.setRestoreAlpha(0.7f);
                userPhotoCanvas.setImageBitmap(originalBitmap);
                userPhotoCanvas.hideTools();
                
                ActivityHelper.trackTouchDown(MainActivity.this);
  
                // Only the first press in a window starts the timer, so repeated presses within
                // 300 ms do not stack callbacks.
                if(!touchDownLocked) {
                    touchDownLocked = true;
                    new Handler().postDelayed(() -> touchDownLocked = false, 300L);
                }
                
                break;
        }
    }
    
    /**
     * Resets shared FaceDataStore state, builds the views, loads and downscales the input and
     * stores it as the current, source and backup bitmap, then initialises OpenCV. Face detection
     * waits for onResume.
     */
    @Override
    protected void onCreate(Bundle bundle) 
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_main_gui);
        meraAD = new Meri_Add_Wali_Class(this);
        Log.d("I am MainActivity", "I am MainActivity");
        Timber.d("MainActivity onCreate");
        
        toolsType = null;
        showingTutorial = false;
        allowMakeupInTutorial = false;

        firstEditImage = AppPrefs.isFirstEditImage(MainActivity.this);
        usedDemoPic = false;

        // The zoom markers start at -1, the same value that every reset in this class writes.
        FaceDataStore.getInstance().visible = true;
        
        FaceDataStore.getInstance().lastPoint = new PointF(-1.0f, -1.0f);
        FaceDataStore.getInstance().lastScale = -1.0f;
        FaceDataStore.getInstance().ready = false;
        FaceDataStore.getInstance().setDetected(false);
        firstResume = true;
        
        initViews();

        touchDownLocked = false;

        // Logs success; any other status goes to BaseLoaderCallback's default handling.
        this.openCvLoaderCallback = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case SUCCESS:
                    {
                        Timber.i("OpenCV loaded successfully");
                    } break;
                    default:
                    {
                        super.onManagerConnected(status);
                    } break;
                }
            }
        };

        Bitmap inputBitmap = getBitmapFromPreviousActivity();

        // If no bitmap was obtained, getWidth throws, the catch logs it, and the null check below
        // finishes the activity.
        try
        {
        	int bitmapWidth = inputBitmap.getWidth();
        	int bitmapHeight = inputBitmap.getHeight();

            // downscale is applied with 1500 as its limit; the log lines compare the sizes before
            // and after.
            inputBitmap = BitmapUtils.downscale(inputBitmap, 1500);

            int scaledBitmapWidth = inputBitmap.getWidth();
            int scaledBitmapHeight = inputBitmap.getHeight();

            Timber.d("bitmapWidth %s, bitmapHeight %s", bitmapWidth, bitmapHeight);
            Timber.d("scaledBitmapWidth %s, scaledBitmapHeight %s", scaledBitmapWidth, scaledBitmapHeight);
        }
        catch(Exception exp) {
        	Timber.e(exp);
        }
        
        if(inputBitmap == null) {
            finish();
            return;
        }

        FaceDataStore.getInstance().setCurrentBitmap(inputBitmap);
        FaceDataStore.getInstance().setSourceBitmap(inputBitmap);
        FaceDataStore.getInstance().setBackupBitmap(inputBitmap);

        setCurrentBitmap(FaceDataStore.getInstance().getCurrentBitmap());
        setOriginalBitmap(FaceDataStore.getInstance().getSourceBitmap());

        if(!inputBitmap.isRecycled())
            inputBitmap.recycle();
        
        userPhotoCanvas.setImageBitmap(currentBitmap);
        userPhotoCanvas.hideTools();
        
        // Seven flags, all false to begin with.
        FaceDataStore.getInstance().landTypeFlags = new boolean[7];

        // initDebug loads the OpenCV native library packaged with the app. Only if that fails does
        // initialisation go through the external manager asynchronously; either way the callback
        // receives the status.
        if (!OpenCVLoader.initDebug()) {
            Timber.d("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("", this, openCvLoaderCallback);
        } else {
            Timber.d("OpenCV library found inside package. Using it!");
            openCvLoaderCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
        }
    }

    /**
     * Releases the shared panel and recycles the FaceDataStore bitmaps before the framework tears
     * down the activity.
     */
    @Override
    public void onDestroy()
    {
        if(FaceDataStore.getInstance().panel != null)
            FaceDataStore.getInstance().panel.release();

        FaceDataStore.getInstance().recycleBitmaps();
        super.onDestroy();
    }

    /**
     * Enables actions again, and the canvas ignores touches while the first-edit tutorial is
     * pending. On the first resume before detection, it starts onboarding or a loading dialog and
     * runs detection on a worker thread. The face count then decides the next step: one face is
     * tracked, several open face selection, and none shows the no-face dialog. A baseline history
     * entry is pushed in every case.
     */
    @Override
    public void onResume() 
    {    
        super.onResume();
        Timber.d("MainActivity -> onResume. start");
        ((TouchImageView) userPhotoCanvas).setEnabled(!firstEditImage);
        actionEnabled = true;
        
        if(!FaceDataStore.getInstance().isDetected() && firstResume)
        {
            firstResume = false;

            if (firstEditImage && !showingTutorial) {
                // safely show onboarding dialog
                showOnboardingDialog();
                showingTutorial = true;
            }
            
            if (!firstEditImage)
            {
                ((TouchImageView) userPhotoCanvas).post(() -> {
                    // Runs after the canvas has been measured, so its height is real; the loading
                    // indicator is offset to half of it.
                    int halfHeight = ((TouchImageView) userPhotoCanvas).getHeight() / 2;
                    FaceDataStore.getInstance().setLoadingTopOffset(halfHeight);
                    Timber.d("!m_bFirstEditImage post userPhotoCanvas height/2 %s", halfHeight);

                    FaceDataStore.getInstance().loadingDialog = new LoadingDialog(this);
                    FaceDataStore.getInstance().loadingDialog.show(false);
                });
            }
            
            new Thread(()-> {

                ActivityHelper.trackStart(MainActivity.this);

                detectFaces();
            
                int faceCount = FaceDataStore.getInstance().getFaceCount();

                if (faceCount == 1)
                {
                    initMakeupFaces();
                }
                else if (faceCount > 1)
                {
                    runOnUiThread(() -> {
                        openFaceSelect();
                        ActivityHelper.trackMultipleFaces(MainActivity.this);
                    });
                }
                else
                {
                    Timber.d("showNoFaceDetectedDialog1");

                    runOnUiThread(() -> {

                        NoFaceDialog.show(this, di -> applyImmersiveMode());
                    });
                }

                // Pushed after detection, so the first entry records the detected faces alongside
                // the bitmaps.
                pushHistoryState();
            
                if (!firstEditImage)
                {
                    // posted on the canvas like the show above, so it never runs before it
                    ((TouchImageView) userPhotoCanvas).post(() -> {
                        if(!isFinishing())
                        {
                            if (FaceDataStore.getInstance().loadingDialog != null)
                            {
                                FaceDataStore.getInstance().loadingDialog.dismiss();
                                FaceDataStore.getInstance().loadingDialog = null;
                            }
                        }
                    });
                }

            }).start();
        }
        
        Timber.d("MainActivity -> onResume. end");
    }   
    
    /**
     * Marks the store dirty and writes the current image through BitmapUtils.saveAndScan.
     */
    public void onSaveLocallyClicked(View view)
    {
        FaceDataStore.getInstance().setDirty(true);
        BitmapUtils.saveAndScan(this, currentBitmap);
    }

    /**
     * Shows the data-collecting consent dialog only when the beta_flavor resource equals prod,
     * ignoring case, and collection is not already enabled; failures are logged.
     */
    public void showAppseeConsent()
    {
        try
        {
            String flavor = getString(R.string.beta_flavor);
            if ("prod".equalsIgnoreCase(flavor) && AppPrefs.isAppseeEnabled(this) == false)
            {
                AppseeHelper.showCollectingConsentDialog(this, true, true);
                Timber.i("Appsee showCollectingConsentDialog");
            }
        } catch(Exception exp) {
            Timber.e(exp);
        }
    }

    public void onBackClicked(View view) 
    {
        ActivityHelper.trackBackClick(MainActivity.this);

        onBackPressed();
    }

    /**
     * During the tutorial Back does nothing. From the main footer, leaving is offered only after
     * tracking has loaded or when no face was found; otherwise Back just shows a toast.
     */
    @Override
    public void onBackPressed() {
        if(showingTutorial) {
            Timber.d("m_bShowingTutorial - no exit");

            return;
        }

        // from the Retouch or Makeup items, Back returns to the main footer
        if(footerPanel != null && (footerPanel.getFooterType() == 1 || footerPanel.getFooterType() == 2)) {
            footerPanel.setFooterType(0);
            // Uses the same selected position as hideFooterEdit when returning to the main items.
            footerMenu.setSelectedPosition(9);
            return;
        }

        if(FaceDataStore.getInstance().isLoaded() || FaceDataStore.getInstance().getFaceCount() == 0) {
            showLeaveDialog();
        } else {
            Toast.makeText(this, R.string.alert_leave, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks for confirmation before leaving. The positive button goes through
     * MainDialogClickListener, and the negative button only closes the dialog.
     */
    protected void showLeaveDialog(){

        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.msg_leave);
        dlgAlert.setCancelable(true);

        dlgAlert.setPositiveButton(getString(R.string.leave), new MainDialogClickListener(this));
        dlgAlert.setNegativeButton(getString(R.string.cancel), (di, i) -> {});

        dlgAlert.show();
    }

    /**
     * Leaves without the saved-image flag; bitmaps are recycled and StartActivity replaces the
     * task.
     */
    public void onLeaveConfirmed(DialogInterface dialog, int which){

        goToStartActivity(false);
    }

    /**
     * Steps history forward and applies that entry the same way restoreHistoryState does. Face
     * data is restored and tracked again only for entries that hold face results.
     */
    @Override
    public void onRelease() {

        ActivityHelper.trackRelease(MainActivity.this);

        EditHistory.HistoryEntry historyEntry = history.forward();
        if (historyEntry != null)
        {
            try
            {
                FaceDataStore.getInstance().setCurrentBitmap(historyEntry.currentBitmap);
                FaceDataStore.getInstance().setSourceBitmap(historyEntry.sourceBitmap);
                setCurrentBitmap(FaceDataStore.getInstance().getCurrentBitmap());
                setOriginalBitmap(FaceDataStore.getInstance().getSourceBitmap());
                userPhotoCanvas.setImageBitmap(currentBitmap);

                FaceDataStore.getInstance().lastScale = -1.0f;
                FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
                ((TouchImageView) userPhotoCanvas).onDrawn = false;
                userPhotoCanvas.hideTools();
            }
            catch(IllegalStateException | OutOfMemoryError e)
            {
                Timber.e(e);
                Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            }

            // With nothing further forward, the control bar refreshes so its forward button
            // reflects the end of history.
            if (history.peekForward() == null)
            {
                controlBar.updateButtonStates();
            }

            if(historyEntry.faceResults != null) {
                FaceDataStore.getInstance().setFaceResults(historyEntry.faceResults, historyEntry.faceCount);
                FaceDataStore.getInstance().setFaceCount(historyEntry.faceCount);
                FaceDataStore.getInstance().setSelectedFace(historyEntry.selectedFace);
                FaceDataStore.getInstance().rotationDegrees = historyEntry.rotationDegrees;
                FaceDataStore.getInstance().mirrored = historyEntry.mirrored;

                initMakeupFaces();
            }
        }
    }

    /**
     * Shows the no-credits dialog with this activity as its upgrade callback; immersive mode is
     * restored when it closes.
     */
    public void showOptionsDialog()
    {
        NoCreditsDialog noCreditsDialog = new NoCreditsDialog(MainActivity.this, MainActivity.this);

        noCreditsDialog.setOnDismissListener(dialog -> applyImmersiveMode());
        noCreditsDialog.show();
    }

    void onWelcomeContinue() {
        ActivityHelper.trackPurchaseScreen(MainActivity.this);
    }

    /**
     * Waits 200 ms after onboarding is skipped before highlighting the first footer item.
     */
    @Override
    public void onSkipped() {
        ActivityHelper.trackSkipped(MainActivity.this);
        new Handler().postDelayed(this::showSecondShowcase, 200L);
    }

    /**
     * Opens FiltersActivity, which returns as request 301. For artbot it forwards a source path:
     * the file path from the extras, or the demo or shared image URI when the extras lack one.
     * With no extras at all, no path is added.
     */
    void openFiltersActivity(boolean artBot)
    {
        hideSaveAndBackButtons();

        Intent intent = new Intent(MainActivity.this, FiltersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", artBot);

        if (artBot) {

            Bundle bundle = getIntent().getExtras();

            if(bundle != null) {

                String uriPicPath = bundle.getString("URI_PIC_PATH");
                Timber.d("uriPicPath %s", uriPicPath);
                Timber.d("demoImageUri %s", demoImageUri);

                if(uriPicPath == null)
                    uriPicPath = demoImageUri;

                intent.putExtra("URI_PIC_PATH", uriPicPath);
            }
        }

        startActivityForResult(intent, 301);
        overridePendingTransition(0, 0);
    }
    
    /**
     * true makes only the right arrow visible and leaves the left one as it is; false hides both.
     */
    public void setArrowsVisible(boolean visible) 
    {
        if(visible) {
            arrowRight.setVisibility(View.VISIBLE);
        }
        else {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the footer to item set 2. During the first-edit tutorial on a photo with a face,
     * this is allowed only when allowMakeupInTutorial is set.
     */
    @Override
    public void onMakeup() {
        if (FaceDataStore.getInstance().getFaceCount() >= 1 && AppPrefs.isFirstEditImage(this) && allowMakeupInTutorial != true)
            return;
        
        ActivityHelper.trackMakeup(MainActivity.this);
        footerPanel.setFooterType(2);
        footerPanel.show();
        setArrowsVisible(true);
    }

    /**
     * Reverses setupEditFooter's layout: the margin goes back to zero, the edit footer disappears,
     * the intensity controls hide and the main items are selected.
     */
    public void hideFooterEdit() {

        bottomToolbarContainer.setLayoutParams(ViewHelper.applyBottomMarginPercent(0.0f, bottomToolbarContainer));

        editFooter.setVisibility(View.GONE);
        controlBar.hideIntensityLayout();
        footerPanel.setFooterType(0);
        footerMenu.setSelectedPosition(9);
    }

    /**
     * Recycles every bitmap first, then starts StartActivity in a fresh task, so Back cannot
     * return to the editor. updateUser adds USER_SAVED_IMAGE.
     */
    private void goToStartActivity(boolean updateUser) {
        recycleBitmaps();

        Intent intent = new Intent(this, StartActivity.class);

        if(updateUser)
            intent.putExtra("USER_SAVED_IMAGE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }


    /**
     * Maps the tapped item's icon to a BeautyTool. Adjustment items apply in place and return at
     * once. Other items start a worker that waits for detection and tracking, turns away face
     * tools when there is no face or the landmarks are out of bounds, and then opens the crop or
     * tool screen. actionEnabled is cleared on entry and set again on each path that ends without
     * opening a screen.
     */
    @Override
    public void onFooterClick(View view, int position, View anchorView)
    {
        if(!actionEnabled)
        {
            Timber.d("m_bActionEnabled is false, do nothing");
            return;
        }

        actionEnabled = false;
        
        System.gc();

        try
        {
            FilterModel button = footerPanel.getItem(position);

            Timber.d("FilterModel button %s", button);
            Timber.d("FilterModel.getLabel %s", button.getLabel());

            // A pending tool from an earlier tap blocks new ones until its screen returns.
            if (toolsType != null)
            {
                actionEnabled = true;
                return;
            }

            // In the first-edit tutorial only the magic item responds.
            if (firstEditImage && button.getIconRes() != R.drawable.icon_magic)
            {
                actionEnabled = true;
                return;
            }
            
            // In the first-edit flow onResume shows no loading dialog, so one is shown here to
            // cover the wait below.
            if (firstEditImage)
            {
                ((TouchImageView) userPhotoCanvas).post(() -> {
                    int halfHeight = ((TouchImageView) userPhotoCanvas).getHeight() / 2;
                    FaceDataStore.getInstance().setLoadingTopOffset(halfHeight);
                    Timber.d("m_bFirstEditImage post userPhotoCanvas height/2 %s", halfHeight);
                });

                FaceDataStore.getInstance().loadingDialog = new LoadingDialog(this);
                FaceDataStore.getInstance().loadingDialog.show(false);
            }
            
            filterToolsBar.reset();
            
            // Built on the UI thread now, so the worker below can show it through a main-thread
            // Handler when a landmark check fails.
            final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getString(R.string.str_alert));
            dlgAlert.setMessage("Invalid Landmark - please use other filters instead");
            dlgAlert.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                if(isFinishing()) {
                } else {
                    dialog.dismiss();
                    applyImmersiveMode();
                }
            });


            int iconRes = button.getIconRes();
            // Default for any case below that does not set it.
            requiresFace = true;
            
            switch(iconRes)
            {
                case R.drawable.icon_blemish: toolsType = BeautyTool.BLEMISH;
                    requiresFace = false;
                    break;

                case R.drawable.icon_blur: toolsType = BeautyTool.BLUR;
                    requiresFace = false;
                    break;

                // Brightness, contrast, highlights, shadow, saturation, grain, temperature and
                // vignette apply immediately through applyFilterTool and need no face.
                case R.drawable.icon_brightness: toolsType = BeautyTool.BRIGHTNESS;

                    applyFilterTool(button);
                    return;

                case R.drawable.icon_contrast: toolsType = BeautyTool.CONTRAST;

                    applyFilterTool(button);
                    return;

                case R.drawable.icon_crop: toolsType = BeautyTool.CROP;
                    requiresFace = false;
                    // Crop sets actions back on at once, while the other tools stay disabled until
                    // onResume.
                    actionEnabled = true;
                    break;
                    
                case R.drawable.icon_eye: toolsType = BeautyTool.EYE;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyebrighten: toolsType = BeautyTool.EYE_BRIGHTEN;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyebag: toolsType = BeautyTool.EYE_BAG;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyelid: toolsType = BeautyTool.EYE_DOUBLE_LID;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyelash: toolsType = BeautyTool.EYE_LASH;
                    requiresFace = true;
                    break;

                case R.drawable.icon_eyeliner: toolsType = BeautyTool.EYE_LINER;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eye_color: toolsType = BeautyTool.EYE_COLOR;
                    requiresFace = true;
                    break;

                case R.drawable.icon_eye_scale: toolsType = BeautyTool.EYE_SCALE;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyeshadow: toolsType = BeautyTool.EYE_SHADOW;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyebrow: toolsType = BeautyTool.EYE_BROW;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_eyebrow_reshape: toolsType = BeautyTool.EYEBROW_RESHAPE;
                    requiresFace = true;
                    break;

                case R.drawable.icon_lip_color: toolsType = BeautyTool.LIP_COLOR;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_lips_reshape: toolsType = BeautyTool.LIPS;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_highlights: toolsType = BeautyTool.HIGHLIGHTS;

                    applyFilterTool(button);
                    return;

                case R.drawable.icon_shadow: toolsType = BeautyTool.SHADOW;

                    applyFilterTool(button);
                    return;

                case R.drawable.icon_saturation: toolsType = BeautyTool.SATURATION;

                    applyFilterTool(button);
                    return;

                case R.drawable.icon_grain: toolsType = BeautyTool.GRAIN;

                    applyFilterTool(button);
                    return;

                case R.drawable.icon_temperature: toolsType = BeautyTool.TEMPERATURE;

                    applyFilterTool(button);
                    return;
                    
                case R.drawable.icon_vignette: toolsType = BeautyTool.VIGNETTE;

                    applyFilterTool(button);
                    return;
                    
                // Both reshape icons open the nose tool.
                case R.drawable.icon_face_reshape:
                case R.drawable.icon_nose:
                    toolsType = BeautyTool.NOSE;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_slim: toolsType = BeautyTool.SLIM;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_skin_tone: toolsType = BeautyTool.FACE_SKIN;
                    requiresFace = true;
                    break;
                    
                case R.drawable.icon_magic: toolsType = BeautyTool.MAGIC;
                    requiresFace = true;

                    if (!AppPrefs.isUserPremium(this) && !usedDemoPic) {
                    }
                    break;
                    
                case R.drawable.icon_image_tune:
                    // Image tune opens the edit footer and starts on brightness through a
                    // brightness item built here.
                    setupEditFooter();
                    setArrowsVisible(true);

                    actionEnabled = true;
                    toolsType = null;
                    toolsType = BeautyTool.BRIGHTNESS;

                    hideSaveAndBackButtons();

                    FilterModel brightnessItem = new FilterModel(getString(R.string.brightness), R.drawable.icon_brightness, 0,
                            toolsType);
                    applyFilterTool(brightnessItem);
                    return;
                    
        	    case R.drawable.icon_stickers: toolsType = BeautyTool.STICKER;
                    requiresFace = false;
                    break;

                case R.drawable.icon_smooth: toolsType = BeautyTool.SMOOTH;
                    requiresFace = false;
                    break;
                
                case R.drawable.icon_reshape: toolsType = BeautyTool.RESHAPE;
                    requiresFace = false;
                    break;
                    
        	    case R.drawable.icon_teeth: toolsType = BeautyTool.TEETH_WHITENING_MANUAL;
                    requiresFace = false;
                    break;
                
                case R.drawable.icon_sharpen: toolsType = BeautyTool.DETAILS_FILTER;
                    requiresFace = false;
                    break;

                // Unknown icons only restore actionEnabled.
                default:
                    actionEnabled = true;
                    return;
            }
            
            Timber.d("m_bActionEnabled %s", actionEnabled);
            Timber.d("m_toolsType %s", toolsType);
            
            // Runs off the UI thread because it polls FaceDataStore every 10 ms.
            new Thread(()-> {
                // The flag starts true, so the loop keeps polling until detection completes; from
                // then on it is false. Polling then continues only while faces exist but tracking
                // has not set loaded. A photo with no faces ends the wait at once, or returns
                // early when the tool requires a face.
                boolean isValidLandmark = true;
                
                // wait until face detection has run and makeup data is loaded
                do
                {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }
                    
                    if(FaceDataStore.getInstance().isDetected())
                    {
                        if (FaceDataStore.getInstance().getFaceCount() <= 0)
                        {
                            if (requiresFace)
                            {
                                new Handler(getMainLooper()).post(() -> {
                                    if(firstEditImage) {
                                        if (FaceDataStore.getInstance().loadingDialog != null)
                                        {
                                            FaceDataStore.getInstance().loadingDialog.dismiss();
                                            FaceDataStore.getInstance().loadingDialog = null;
                                        }
                                    }

                                    toolsType = null;

                                    Timber.d("showNoFaceDetectedDialog2");
                                    NoFaceDialog.show(MainActivity.this, di -> applyImmersiveMode());
                                });
                                
                                actionEnabled = true;
                                return;
                            }
                            else {
                                new Handler(getMainLooper()).post(() -> {});
                                isValidLandmark = false;
                            }
                        }

                        isValidLandmark = false;
                    }
                } while(!FaceDataStore.getInstance().isLoaded() && FaceDataStore.getInstance().getFaceCount() > 0 || isValidLandmark);
                
                // The wait is over, so any loading dialog from this or the first-edit path is
                // dismissed.
                if (FaceDataStore.getInstance().loadingDialog != null)
                {
                    FaceDataStore.getInstance().loadingDialog.dismiss();
                    FaceDataStore.getInstance().loadingDialog = null;
                }
                
                // Landmark checks: eye tools need eye landmarks, eyebrow needs eyebrow, lip color
                // and teeth need lip, and smooth, slim, sharpen and magic need the face outline. A
                // failed check shows the invalid-landmark alert and clears the tool.
                switch (iconRes)
                {
                    case R.drawable.icon_eye_color:
                    case R.drawable.icon_eyebag:
                    case R.drawable.icon_eyebrighten:
                    case R.drawable.icon_eyelid:
                    case R.drawable.icon_eyeliner:
                    case R.drawable.icon_eyelash:
                    case R.drawable.icon_eyeshadow:
                        if(FaceDataStore.getInstance().isLandmarkInBounds(FaceDataStore.LandmarkType.LAND_EYE) == false)
                        {
                            new Handler(getMainLooper()).post(() -> {
                                dlgAlert.show();
                                Timber.e("Invalid Landmark - LANDMARK_TYPE.LAND_EYE");
                                toolsType = null;
                            });
                            
                            actionEnabled = true;
                            return;
                        }
                        break;

                    case R.drawable.icon_eyebrow:
                        if(FaceDataStore.getInstance().isLandmarkInBounds(FaceDataStore.LandmarkType.LAND_EYEBROW) == false)
                        {
                            new Handler(getMainLooper()).post(() -> {
                                dlgAlert.show();
                                Timber.e("Invalid Landmark - LANDMARK_TYPE.LAND_EYEBROW");
                                toolsType = null;
                            });
                            
                            actionEnabled = true;
                            return;
                        }
                        break;

                    case R.drawable.icon_lip_color:
                    case R.drawable.icon_teeth:
                        if(FaceDataStore.getInstance().isLandmarkInBounds(FaceDataStore.LandmarkType.LAND_LIP) == false)
                        {
                            new Handler(getMainLooper()).post(() -> {
                                dlgAlert.show();
                                Timber.e("Invalid Landmark - LANDMARK_TYPE.LAND_LIP");
                                toolsType = null;
                            });

                            actionEnabled = true;
                            return;
                        }
                        break;

                    case R.drawable.icon_smooth:
                    case R.drawable.icon_slim:
                    case R.drawable.icon_sharpen:
                    case R.drawable.icon_magic:
                        if(FaceDataStore.getInstance().isLandmarkInBounds(FaceDataStore.LandmarkType.LAND_OUTLINE) == false)
                        {
                            new Handler(getMainLooper()).post(() -> {
                                dlgAlert.show();
                                Timber.e("Invalid Landmark - LANDMARK_TYPE.LAND_OUTLINE");
                                toolsType = null;
                            });
                            
                            actionEnabled = true;
                            return;
                        }
                        break;
                        
                    default:
                        break;
                }
                
                // UI work returns to the main looper; crop uses code 3 and every other tool uses
                // code 2.
                new Handler(getMainLooper()).post(() -> {
                    if(toolsType == BeautyTool.CROP){
                        switchBottomToolbar(3);
                    } else {
                        switchBottomToolbar(2);
                    }
                });

            }).start();

        }
        catch(OutOfMemoryError e)
        {
            // Running out of memory while preparing aborts the click and enables actions again.
            Timber.e(e);
            System.gc();
            actionEnabled = true;
        }
    }

    /**
     * Binds the adjustment controller to the canvas and control bar with a source that reads and
     * replaces currentBitmap. It shows the edit footer captioned with the item label and clears
     * toolsType so later taps are not blocked.
     */
    public void applyFilterTool(FilterModel filterModel){

        String label = filterModel.getLabel();
        AdjustmentController.bindAdjustment(this, filterModel, userPhotoCanvas, controlBar, toolsType, new AdjustmentController.PreviewBitmapSource(){
            @Override
            public void setBitmap(Bitmap bitmap) { 
                MainActivity.this.setCurrentBitmap(bitmap); 
            }
            
            @Override
            public Bitmap getBitmap() { 
                return MainActivity.this.currentBitmap; 
            }
        });
        
        editFooter.setVisibility(View.VISIBLE);
        ((TextView) editFooter.findViewById(R.id.footer_tv_caption)).setText(label);
        actionEnabled = true;
        toolsType = null;
    }

    /**
     * Moves the entry's bitmaps into FaceDataStore and this activity and resets the zoom. When the
     * entry holds face data, it restores that data and runs tracking again so landmarks match the
     * restored image. A memory failure closes the activity.
     */
    public void restoreHistoryState(EditHistory.HistoryEntry historyEntry) {
        try
        {
            FaceDataStore.getInstance().setCurrentBitmap(historyEntry.currentBitmap);
            FaceDataStore.getInstance().setSourceBitmap(historyEntry.sourceBitmap);
            setCurrentBitmap(FaceDataStore.getInstance().getCurrentBitmap());
            setOriginalBitmap(FaceDataStore.getInstance().getSourceBitmap());
            userPhotoCanvas.setImageBitmap(currentBitmap);

            FaceDataStore.getInstance().lastScale = -1.0f;
            FaceDataStore.getInstance().lastPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).onDrawn = false;
            userPhotoCanvas.hideTools();
        }
        catch(IllegalStateException | OutOfMemoryError e)
        {
            Timber.e(e);
            Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
            finish();
        }

        if(historyEntry.faceResults != null) {
            FaceDataStore.getInstance().setFaceResults(historyEntry.faceResults, historyEntry.faceCount);
            FaceDataStore.getInstance().setFaceCount(historyEntry.faceCount);
            FaceDataStore.getInstance().setSelectedFace(historyEntry.selectedFace);
            FaceDataStore.getInstance().rotationDegrees = historyEntry.rotationDegrees;
            FaceDataStore.getInstance().mirrored = historyEntry.mirrored;

            initMakeupFaces();
        }
    }

    public void clearToolbarAnimation() {
        AnimationUtils.clearAnimation(bottomToolbarContainer);
    }

    /**
     * Opens the purchase screen with this activity as close listener, then asks for
     * data-collecting consent where it applies.
     */
    public void showPurchaseScreen() 
    {
        CustomDialog dialog = new CustomDialog(this, R.layout.screen_purchase_screen_first, true);
        dialog.setCloseListener(this);
        dialog.show();

        ActivityHelper.trackPurchaseScreen(MainActivity.this);
        
        showAppseeConsent();
    }
    
    /**
     * Moving to another face reopens face selection.
     */
    @Override
    public void onMove() {
        openFaceSelect();
    }

    /**
     * Shows one tutorial step after 200 ms. Variant 0 highlights the backward button with request
     * 103, 1 the forward button with 104, and 3 the save button with 106. Any other variant falls
     * back to the backward button with empty texts. Nothing shows unless this is the first edit
     * with a face, and a skipped tutorial ends the tutorial instead.
     */
    private void checkAndShowShowcase(int variant) {
        if(FaceDataStore.getInstance().tutorialSkipped) {
            Timber.e("checkAndShowShowcase MAIN_ACTIVITY stop");
            onShowcaseFinished(RESULT_OK);
            return;
        }
            
        if (AppPrefs.isFirstEditImage(this) && FaceDataStore.getInstance().getFaceCount() >= 1)
        {
            int padding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);

            new Handler().postDelayed(() -> {
                    if(isFinishing())
                        return;

                    if (ApiLevelHelper.isAtLeastJellyBeanMr1() && isDestroyed())
                        return;

                    if(!SelfixApp.getAppState().isReady())
                        return;

                    View trackView = controlBar.getBackwardButton();
                    String title = "";
                    String subtitle = "";
                    int request = 103;
                    switch (variant)
                    {
                        case 0:
                            request = 103;
                            trackView = controlBar.getBackwardButton();
                            title = getString(R.string.showcase_backward_title);
                            subtitle = getString(R.string.showcase_backward_text);
                            break;
                        case 1:
                            request = 104;
                            trackView = controlBar.getForwardButton();
                            title = getString(R.string.showcase_forward_title);
                            subtitle = getString(R.string.showcase_forward_text);
                            break;
                        case 3:
                            request = 106;
                            trackView = btnSave;
                            title = getString(R.string.showcase_finish_title);
                            subtitle = getString(R.string.showcase_finish_text);
                            break;
                        default:
                            break;
                    }

                    TutorialStep firstStep = new TutorialStep(trackView,
                            title,
                            subtitle,
                            padding, false);
                    firstStep.setClickable(true);

                    TutorialHelper.show(this, request, 0, Collections.singletonList(firstStep), com.braunster.tutorialview.object.TutorialBuilder.Position.LEFT);
            }, 200L);
        }
    }

    /**
     * Accepts only ACTION_SEND with an image MIME type and a stream URI and returns null
     * otherwise. The URI is kept in demoImageUri so artbot filters can reuse it.
     */
    private Bitmap getBitmapFromSendIntent(Intent intent)
    {
        Bitmap result = null;

        if (intent != null)
        {
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action))
            {
                if (type != null && type.startsWith("image/"))
                {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    if (imageUri != null)
                    {
                        demoImageUri = imageUri.toString();
                        result = BitmapUtils.decodeUriToScreen(this, imageUri);
                    }
                }
            }
        }

        return result;
    }

}
