/*
 * Lets the user crop, rotate or mirror the photo held by the FaceDataStore singleton, working on
 * private mutable copies of its current and source bitmaps. Rotate and mirror transform both
 * copies together, update the store's rotation or mirror flag, re-track the selected face at once
 * and mark changes as pending, and the crop tab is refused while any are pending. Done either
 * hands the transformed copies to the store or, when nothing is pending, cuts both copies with the
 * crop rectangle, shifts every face's landmarks by the crop's offset and re-tracks on a worker
 * thread. Cancel puts back the rotation, mirror flag and selected face recorded in onCreate. Both
 * paths slide the bottom bar, wait 500 ms and finish without a transition.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.CropRatioAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.TabAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.LoadingDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.EditorView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.CropImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.help.dialogs.HelpDialogsFactory;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.CropItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AnimationUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BitmapUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ScrollArrows;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as the click listener for the footer's done and cancel buttons.
 */
public class CropActivity extends TransitionActivity implements View.OnClickListener {

    /**
     * Disabled at the start of applyEdit and cancelEdit, so a second tap cannot start another
     * finish during the 500 ms wait; onResume enables it again.
     */
    private ImageButton doneButton;

    private ImageButton cancelButton;

    /**
     * Declared as EditorView but always cast to TouchImageView here; it is shown on the rotate and
     * mirror tabs and hidden on the crop tab.
     */
    private EditorView photoCanvas;

    /**
     * Lists the options of the selected tab; its adapter is replaced on every tab switch.
     */
    private HorizontalRecyclerView cropIconsView;

    private HorizontalRecyclerView tabsView;

    /**
     * Visible only on the crop tab; getCropRect supplies the crop rectangle in originalBitmap's
     * pixel coordinates.
     */
    private CropImageView cropView;

    /**
     * Slid once when the window first gains focus, and slid again by showBottomBar before the
     * activity finishes.
     */
    private PercentRelativeLayout bottomContainer;
    /**
     * True from onCreate until the first window focus, so that one-time setup in
     * onWindowFocusChanged runs once.
     */
    private boolean firstLayout;
    /**
     * A mutable copy owned by this activity; it is recycled whenever it is replaced.
     */
    private Bitmap originalBitmap;
    /**
     * Copy of the store's source bitmap, rotated, flipped and cropped in step with originalBitmap.
     */
    private Bitmap previewBitmap;
    /**
     * Captured once in onCreate from the entry bitmap and used as the canvas size when the crop
     * rectangle is mapped back in applyEdit.
     */
    private int photoWidth;
    private int photoHeight;
    /**
     * Always BeautyTool.CROP via initMode; it picks the help header and is the key for the
     * shown-once help check.
     */
    protected BeautyTool mode;
    protected FilterModel header;
    private CropRatioAdapter iconAdapter;

    /**
     * Shared by the current adapter; each tab switch clears it and then puts a new list in its
     * place.
     */
    private ArrayList<CropItem> items = new ArrayList<>();
    /**
     * False after any rotate or flip and true again after setCropMode. It decides which branch
     * applyEdit takes and whether the crop tab may open.
     */
    private boolean changesApplied = true;

    // rotate and mirror change the stored orientation and re-track the face at once; a cancel
    // puts back what the editor had
    private int entryRotation;
    private boolean entryMirrored;
    /**
     * Deep copy of the selected face made in onCreate; it stays null when no face is selected, and
     * cancelEdit then leaves the face as it is.
     */
    private FaceResult entryFace;

    /**
     * Pairs the view property animated by animateFlip with the bitmap transform applied to both
     * copies; only HORIZONTALLY toggles the store's mirrored flag.
     */
    public static enum FlipDirection {
        HORIZONTALLY("scaleX", BitmapUtils::flipHorizontally),
        VERTICALLY  ("scaleY", BitmapUtils::flipVertically);

        public final String property;
        public final BitmapTransform transform;

        FlipDirection(final String property, final BitmapTransform transform) {
            this.property = property;
            this.transform = transform;
        }
    }

    /**
     * A single-method interface, so method references such as BitmapUtils::flipHorizontally can
     * serve as transforms.
     */
    public interface BitmapTransform {
        Bitmap apply(Bitmap b);
    }

    /**
     * The constants' order must match the tab positions, because the tab callback looks up
     * values()[position].
     */
    public static enum EditTab {
        CROP("Crop"),
        ROTATE("Rotate"),
        MIRROR("Mirror");

        private final String label;

        EditTab(String label) {
            this.label = label;
        }

        /**
         * Builds a fresh list in CROP, ROTATE, MIRROR order, so each label's index equals its
         * constant's ordinal.
         */
        public static ArrayList<String> labels() {
            return new ArrayList<String>() {{
                add(CROP.label);add(ROTATE.label);add(MIRROR.label);
            }};
        }
    }

    /**
     * Keeps the left and right arrows in step with the icon list's scroll position; the arrows are
     * refreshed only when a scroll event arrives.
     */
    private void setupScrollArrows() {
        ImageView leftArrow = (ImageView) findViewById(R.id.iv_arrow_left_crop);
        ImageView rightArrow = (ImageView) findViewById(R.id.iv_arrow_right_crop);
        cropIconsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ScrollArrows.update(recyclerView, leftArrow, rightArrow);
            }
        });
    }

    /**
     * Must run after setOriginalBitmap, since both image views are given originalBitmap here.
     */
    private void findViews() {
        doneButton = (ImageButton) findViewById(R.id.footer_ib_done);
        cancelButton = (ImageButton) findViewById(R.id.footer_ib_cancel);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A long press shows the button's meaning as a toast near it and returns true, so no click
        // follows.
        doneButton.setOnLongClickListener((View v)->{
            String msg = getString(R.string.apply);
            ViewHelper.showToastNearView(v, msg, CropActivity.this);
            return true;
        });
        cancelButton.setOnLongClickListener((View v)->{
            String msg = getString(R.string.cancel);
            ViewHelper.showToastNearView(v, msg, CropActivity.this);
            return true;
        });

        cropView = (CropImageView) findViewById(R.id.cropImageView);
        cropView.setImageBitmap(originalBitmap);

        photoCanvas = (TouchImageView)findViewById(R.id.user_photo_canvas);
        photoCanvas.setImageBitmap(originalBitmap);

        ((TouchImageView)photoCanvas).setVisibility(View.INVISIBLE);
        cropIconsView = (HorizontalRecyclerView)findViewById(R.id.crop_icons_container);
        bottomContainer = (PercentRelativeLayout)findViewById(R.id.bottom_crop_container);
    }

    /**
     * Re-tracks the selected face on the store's current bitmap, using the store's rotation and
     * mirror flag, and does nothing when the store has no faces. It is called on the UI thread
     * from updateBitmaps and on a worker thread from applyEdit.
     */
    private void runFaceDetection() {
        if (FaceDataStore.getInstance().getFaceCount() <= 0)
            return;
        try {
            Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            if (bitmap.isMutable())
                try {
                    Utils.bitmapToMat(bitmap, mat, false);
                } catch (RuntimeException e) {
                    ErrorLogger.log(e);
                    mat.release();
                    return;
                }
            Mat out = new Mat();
            // Drops the alpha channel, so the tracking engine receives a 3-channel image through
            // the Mat's native address.
            Imgproc.cvtColor(mat, out, Imgproc.COLOR_RGBA2RGB);
            mat.release();
            // Only the selected face is passed, with a count of 1.
            FaceResult[] faces = {FaceDataStore.getInstance().getSelectedFaceResult()};
            SelfixApp.getTrackingEngine().trackFaces(out.getNativeObjAddr(), faces, 1,
                    FaceDataStore.getInstance().rotationDegrees, FaceDataStore.getInstance().mirrored);
            // Native Mat memory is released by hand, since it is not reclaimed with the Java
            // object.
            out.release();
        } catch (OutOfMemoryError e) {
            System.gc();
            ErrorLogger.log(e);
            // Posted to the main looper because this method can run on applyEdit's worker thread,
            // and finishing and toasts belong on the UI thread.
            new Handler(Looper.getMainLooper()).post(()->{
                setResult(RESULT_CANCELED);
                Toast.makeText(this, "Makeup init failed...", Toast.LENGTH_SHORT).show();
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }
    }


    /**
     * Each crop item carries a label, a ratio string and an icon resource id taken from parallel
     * resource arrays.
     */
    private void loadCropItems() {
        String [] labels = getResources().getStringArray(R.array.crop_labels);
        String [] cropRatios = getResources().getStringArray(R.array.crop_ratios_new);
        TypedArray cropIcons = getResources().obtainTypedArray(R.array.crop_icons_new);

        // cropRatios and cropIcons must have at least as many entries as crop_labels.
        for(int i = 0; i < labels.length; i++){
            CropItem item = new CropItem(labels[i], cropRatios[i], cropIcons.getResourceId(i, 0));
            items.add(item);
        }

        // The TypedArray is recycled once the ids are read, as the framework requires.
        cropIcons.recycle();
        // A new adapter wraps the list that the tab callback has just created.
        iconAdapter = new CropRatioAdapter(this, items);
        cropIconsView.setAdapter(iconAdapter);
    }

    /**
     * Mirror items have no ratio, so null is passed in that slot.
     */
    private void loadMirrorItems() {
        String [] labels = getResources().getStringArray(R.array.mirror_labels);
        TypedArray mirrorIcons = getResources().obtainTypedArray(R.array.mirror_icons);

        for(int i = 0; i < labels.length; i++){
            CropItem item = new CropItem(labels[i], null, mirrorIcons.getResourceId(i, 0));
            items.add(item);
        }

        mirrorIcons.recycle();
        iconAdapter = new CropRatioAdapter(this, items);
        cropIconsView.setAdapter(iconAdapter);
    }

    /**
     * Same as the mirror list, filled from the rotate arrays.
     */
    private void loadRotateItems() {
        String [] labels = getResources().getStringArray(R.array.rotate_labels);
        TypedArray rotateIcons = getResources().obtainTypedArray(R.array.rotate_icons);

        for(int i = 0; i < labels.length; i++){
            CropItem item = new CropItem(labels[i], null, rotateIcons.getResourceId(i, 0));
            items.add(item);
        }

        rotateIcons.recycle();
        iconAdapter = new CropRatioAdapter(this, items);
        cropIconsView.setAdapter(iconAdapter);
    }

    /**
     * Puts back the rotation, mirror flag and selected face from the onCreate snapshot. The
     * store's bitmaps need no reset, because rotate and flip change only the local copies. No
     * result is set, so the caller receives Android's default RESULT_CANCELED.
     */
    public void cancelEdit() {
        setButtonsEnabled(false);
        FaceDataStore.getInstance().rotationDegrees = entryRotation;
        FaceDataStore.getInstance().mirrored = entryMirrored;
        if (entryFace != null)
            FaceDataStore.getInstance().setFaceResult(entryFace, FaceDataStore.getInstance().getSelectedFace());
        showBottomBar();
        // The bottom bar's slide starts before this 500 ms wait, and the finish is then posted
        // back to the main thread.
        new Thread(()->{
            try{  Thread.sleep(500);  }
            catch (InterruptedException e){  ErrorLogger.log(e);  }
            new Handler(getMainLooper()).post(()->{
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }).start();
    }

    /**
     * With changes pending, the rotated or flipped copies go to the store uncropped and the
     * activity finishes without a loading dialog. Otherwise the crop runs on a worker thread
     * behind a loading dialog, and finishWithResult dismisses that dialog.
     */
    public void applyEdit() {
        setButtonsEnabled(false);
        if (!changesApplied) {
            FaceDataStore.getInstance().setCurrentBitmap(originalBitmap);
            FaceDataStore.getInstance().setSourceBitmap(previewBitmap);
            finishWithResult(null);
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        try{  loadingDialog.show(false);  }
        catch (Exception ex){  ErrorLogger.log(ex);  }

        // cropRatio is still the empty string if no crop mode was chosen.
        ActivityHelper.trackCrop(this, cropRatio);
        new Thread(()->{
            // Undoes the stored rotation. A stored 90 gives 270, and a stored 0 gives 360, which
            // rotateRect leaves unchanged because it handles only 90, 180 and 270.
            int angle = 360 - FaceDataStore.getInstance().rotationDegrees;
            boolean flip = FaceDataStore.getInstance().mirrored;

            final Rect cropRect = cropView.getCropRect(originalBitmap.getWidth(), originalBitmap.getHeight());
            // Maps the crop rectangle out of the displayed bitmap's frame, whose size is
            // photoWidth by photoHeight, into the frame in which the landmarks are shifted;
            // mirroring follows when the store's mirror flag is set.
            Rect removedOffsetRect = rotateRect(cropRect, photoWidth, photoHeight, angle);
            if (flip)
                removedOffsetRect = mirrorRect(removedOffsetRect, photoWidth, photoHeight);
            // Only the mapped rectangle's top-left corner is used: landmarks are moved, not
            // rotated or scaled.
            int offX = removedOffsetRect.left;
            int offY = removedOffsetRect.top;

            // shift every face's landmarks into the cropped image's coordinates
            int count = FaceDataStore.getInstance().getFaceCount();
            if (count >= 1) {
                for (int i = 0; i < count; i++) {
                    FaceResult faceResult = FaceDataStore.getInstance().getFaceResult(i);
                    // Both the shape points and their offsets are moved by the same amount, and
                    // each face is written back to the store at its index.
                    for (int j = 0; j < faceResult.shape.points.length; j++)
                        faceResult.shape.points[j].x -= offX;
                    for (int j = 0; j < faceResult.shape.points.length; j++)
                        faceResult.shape.points[j].y -= offY;
                    for (int j = 0; j < faceResult.shape.offsets.length; j++)
                        faceResult.shape.offsets[j].x -= offX;
                    for (int j = 0; j < faceResult.shape.offsets.length; j++)
                        faceResult.shape.offsets[j].y -= offY;
                    FaceDataStore.getInstance().setFaceResult(faceResult, i);
                }
            }

            try{
                // The same rectangle cuts both bitmaps, so previewBitmap is expected to match
                // originalBitmap's size.
                Bitmap newOriginal = Bitmap.createBitmap(originalBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), null, false);
                Bitmap newPreview = Bitmap.createBitmap(previewBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), null, false);
                FaceDataStore.getInstance().setCurrentBitmap(newOriginal);
                FaceDataStore.getInstance().setSourceBitmap(newPreview);
                newOriginal.recycle();
                newPreview.recycle();
            }
            catch (OutOfMemoryError | RuntimeException ex){
                ErrorLogger.log(ex, "Bitmap.createBitmap");
                runOnUiThread(()->{
                    try{
                        Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){  ErrorLogger.log(e);  }
                });
            }
            // Re-tracks on whatever bitmap the store now holds.
            if (FaceDataStore.getInstance().getFaceCount() >= 1)
                runFaceDetection();
            // Called off the main thread; finishWithResult posts its UI work through
            // runOnUiThread.
            finishWithResult(loadingDialog);
        }).start();
    }

    /**
     * Reads mode, so initMode must run first, as it does in onCreate.
     */
    protected void createHeader() {
        header = FilterModel.create(this, mode);
    }

    public void setFooterCaption() {
        ViewGroup footer = (ViewGroup) findViewById(R.id.footer_v_x_crop_activity);
        TextView caption = (TextView) footer.findViewById(R.id.footer_tv_caption);
        String tools = getString(R.string.tools);
        caption.setText(tools);
    }

    protected void initMode() {
        mode = BeautyTool.CROP;
    }

    /**
     * Runs slideDown and is called on every exit path. hideBottomBar runs slideUp once, on first
     * focus.
     */
    public void showBottomBar() {
        AnimationUtils.slideDown(bottomContainer);
    }

    public void hideBottomBar() {
        AnimationUtils.slideUp(bottomContainer);
    }

    /**
     * Rotates both copies and adds the angle to the store's rotation. For example, stored 0 plus
     * -90 gives ((-90 % 360) + 360) % 360 = 270, and stored 270 plus 90 gives 0. If either rotate
     * call throws, the exception is logged before the stored angle changes, so nothing is updated.
     */
    public void rotateBy(int angle) {
        try{
            Bitmap bitmap = BitmapUtils.rotate(originalBitmap, angle);
            Bitmap preview = BitmapUtils.rotate(previewBitmap, angle);
            int currentAngle = FaceDataStore.getInstance().rotationDegrees;
            // keep the stored angle within 0..359 so negative turns map to 90/180/270
            FaceDataStore.getInstance().rotationDegrees = ((currentAngle + angle) % 360 + 360) % 360;
            updateBitmaps(bitmap, preview);
            changesApplied = false;
        }
        catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }

    /**
     * super.onBackPressed runs first, and cancelEdit still puts the entry rotation, mirror flag
     * and face back into the store.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelEdit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer_ib_done: {
                applyEdit();
                break;
            }
            case R.id.footer_ib_cancel: {
                cancelEdit();
                break;
            }
        }
    }

    /**
     * The order matters: the mode comes before the header, the bitmap copies come before
     * findViews, and the entry snapshot is taken before any edit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        initMode();
        createHeader();
        firstLayout = true;

        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        // Without a current bitmap there is nothing to edit, so the activity closes at once.
        if(bitmap == null) {
            finish();
            return;
        }
        try{
            setOriginalBitmap(bitmap);
            setPreviewBitmap(FaceDataStore.getInstance().getSourceBitmap());
        }
        catch(OutOfMemoryError ev){  ErrorLogger.log(ev);  finish();  return;  }
        if (originalBitmap == null) {
            finish();
            return;
        }
        photoWidth = originalBitmap.getWidth();
        photoHeight = originalBitmap.getHeight();

        entryRotation = FaceDataStore.getInstance().rotationDegrees;
        entryMirrored = FaceDataStore.getInstance().mirrored;
        // The snapshot is a copy, so later in-place landmark shifts in applyEdit do not alter it.
        if (FaceDataStore.getInstance().getFaceCount() >= 1 && FaceDataStore.getInstance().getSelectedFaceResult() != null) {
            entryFace = new FaceResult();
            entryFace.copyFrom(FaceDataStore.getInstance().getSelectedFaceResult());
        }

        findViews();

        // The help dialog appears only on the first use of this tool; the tool is then marked as
        // used.
        if (!AppPrefs.isToolUsed(this, mode)) {
            HelpDialogsFactory.show(this, header, true, false);
            AppPrefs.setToolUsed(this, mode);
        }

        tabsView = (HorizontalRecyclerView) findViewById(R.id.hrv_tabs);

        // Returns false when the crop tab is refused because a rotation or flip is still pending,
        // and true otherwise.
        TabAdapter tabAdapter = new TabAdapter(this,
                EditTab.labels(), tabsView, (int position, String tabName, boolean wasUserClick) -> {
                // Clearing before replacing also empties the list that the previous tab's adapter
                // still holds, so that adapter is told.
                items.clear();
                if (iconAdapter != null) iconAdapter.notifyDataSetChanged();
            // A new list is created, so the next adapter does not share storage with the old one.
            items = new ArrayList<>();
            try {
                EditTab value = EditTab.values()[position];
                switch (value) {
                    case CROP:{

                        // Cropping must start from bitmaps that match the store, so pending
                        // rotations and flips have to be applied first.
                        if(!changesApplied) {
                            Toast.makeText(this, "You must first apply changes!", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        cropView.setVisibility(View.VISIBLE);
                        ((TouchImageView)photoCanvas).setVisibility(View.INVISIBLE);
                        loadCropItems();
                        break;
                    }
                    case ROTATE:
                    {
                        cropView.setVisibility(View.INVISIBLE);
                        ((TouchImageView)photoCanvas).setVisibility(View.VISIBLE);
                        loadRotateItems();
                        break;
                    }
                    case MIRROR:
                    {
                        cropView.setVisibility(View.INVISIBLE);
                        ((TouchImageView)photoCanvas).setVisibility(View.VISIBLE);
                        loadMirrorItems();
                        break;
                    }
                }
            } catch (Exception ex) { ErrorLogger.log(ex); }
            // Runs on every tab selection, after the new adapter is set.
            setupScrollArrows();
            ErrorLogger.log("inside onTabSelectedListener!");
            return true;
        });
        tabsView.setAdapter(tabAdapter);
        // Posted so the first tab is selected only after tabsView has been laid out.
        tabsView.post(() -> tabAdapter.selectFirstTab(new Handler(), tabsView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setButtonsEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus only: the bar's alpha is set to 1, the bar slides, and the
        // footer caption is set.
        if (hasFocus && firstLayout) {
            bottomContainer.setAlpha(1);
            hideBottomBar();
            setFooterCaption();
            firstLayout = false;
        }
    }

    /**
     * Null or recycled input is ignored and the current copy is kept. Otherwise the old copy is
     * recycled and a mutable copy of the input is stored, so the caller keeps ownership of its own
     * bitmap.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {

            if(originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }

            System.gc();
            originalBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }

    /**
     * The null checks cover calls made before findViews has assigned the buttons.
     */
    void setButtonsEnabled(boolean enabled) {
        if (doneButton != null) doneButton.setEnabled(enabled);
        if (cancelButton != null) cancelButton.setEnabled(enabled);
    }

    /**
     * Sets RESULT_OK, slides the bar, waits 500 ms on a separate thread, then dismisses the dialog
     * (if one was given) and finishes without animation. Every UI step goes through runOnUiThread,
     * so any thread may call this.
     */
    public void finishWithResult(final LoadingDialog loadingDialog) {
        setResult(RESULT_OK);
        runOnUiThread(this::showBottomBar);
        new Thread(()-> {
            try{  Thread.sleep(500);  }
            catch(InterruptedException e){ ErrorLogger.log(e);  }
            runOnUiThread(()-> {
                if (loadingDialog != null)  loadingDialog.dismiss();
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }).start();
    }

    /**
     * Rotates a rectangle within a canvasW by canvasH canvas; other angles return a copy
     * unchanged. For a 400x300 canvas and rect (10,20,110,70): 90 gives (230,10,280,110), 180
     * gives (290,230,390,280), and 270 gives (20,290,70,390).
     */
    Rect rotateRect(Rect source, int canvasW, int canvasH, int angle) {
        Rect result = new Rect();
        result.set(source);
        if (angle == 90) {
            result.set(canvasH - source.bottom, source.left, canvasH - source.top, source.right);
        }
        else if (angle == 180) {
            result.set(canvasW - source.right, canvasH - source.bottom, canvasW - source.left, canvasH - source.top);
        }
        else if (angle == 270) {
            result.set(source.top, canvasW - source.right, source.bottom, canvasW - source.left);
        }
        return result;
    }

    /**
     * Flips the rectangle across the vertical centre line. When the stored rotation is 90 or 270,
     * the frame's width is the original height, so canvasH is used. For example, with a 400x300
     * photo and rotation 90, (230,10,280,110) becomes (20,10,70,110).
     */
    Rect mirrorRect(Rect source, int canvasW, int canvasH) {
        int mirrorOffAxis = FaceDataStore.getInstance().rotationDegrees / 90;
        if (mirrorOffAxis % 2 == 1)
            canvasW = canvasH;
        Rect result = new Rect();
        result.set(canvasW - source.right, source.top, canvasW - source.left, source.bottom);
        return result;
    }

    /**
     * Same rules as setOriginalBitmap, applied to the preview copy.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {

            if(previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }

            System.gc();
            previewBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }

    /**
     * Sent to trackCrop on apply.
     */
    public String cropRatio = "";
    /**
     * Also resets changesApplied, so a later apply takes the crop branch.
     */
    public void setCropMode(CropImageView.CropShape mode, String ratio) {
        cropView.setCropMode(mode);
        cropRatio = ratio;
        changesApplied = true;
    }

    /**
     * The current bitmaps are recycled before the new ones are copied. bitmap and preview must
     * therefore not be the current originalBitmap or previewBitmap objects.
     */
    public void updateBitmaps(Bitmap bitmap, Bitmap preview) {

        if(originalBitmap != null && !originalBitmap.isRecycled())
            originalBitmap.recycle();
        originalBitmap = null;

        if(previewBitmap != null && !previewBitmap.isRecycled())
            previewBitmap.recycle();
        previewBitmap = null;

        setOriginalBitmap(bitmap);
        setPreviewBitmap(preview);

        // The store's last scale and point, onDrawn and the tools are reset, since the canvas now
        // shows a different bitmap.
        photoCanvas.setImageBitmap(originalBitmap);
        FaceDataStore.getInstance().lastScale = -1f;
        FaceDataStore.getInstance().lastPoint.set(-1f, -1f);
        ((TouchImageView)photoCanvas).onDrawn = false;
        photoCanvas.hideTools();
        // Re-tracks right away so the face matches the new rotation or mirror flag; the store's
        // bitmap itself is unchanged until apply.
        try{  runFaceDetection();  }
        catch(Exception ex){  ErrorLogger.log(ex);  }
    }

    /**
     * Scales the canvas from 1 to 0 over 300 ms, swaps in the flipped image, and scales back over
     * another 300 ms. The bitmaps and the stored state are updated at once, without waiting for
     * the animation.
     */
    public void animateFlip(FlipDirection direction) {
        // Both transforms must run before updateBitmaps, which recycles the bitmaps they read
        // from.
        final Bitmap flipped = direction.transform.apply(originalBitmap);
        Bitmap flippedPreview = direction.transform.apply(previewBitmap);
        ObjectAnimator flip = createFlipAnimator(direction.property, 1.0f, 0.0f);
        final ObjectAnimator reverse = createFlipAnimator(direction.property, 0.0f, 1.0f);
        flip.setInterpolator(new DecelerateInterpolator());
        reverse.setInterpolator(new AccelerateDecelerateInterpolator());

        flip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                photoCanvas.setImageBitmap(flipped);
                reverse.start();
            }
        });

        flip.setDuration(300);
        reverse.setDuration(300);
        flip.start();

        // A vertical flip changes neither the mirror flag nor the rotation.
        if (direction == FlipDirection.HORIZONTALLY)
            FaceDataStore.getInstance().mirrored = !FaceDataStore.getInstance().mirrored;
        updateBitmaps(flipped, flippedPreview);
        changesApplied = false;
    }

    /**
     * Animates the canvas's scaleX or scaleY property, named by FlipDirection.property.
     */
    public ObjectAnimator createFlipAnimator(String property, float start, float end) {
        return ObjectAnimator.ofFloat(photoCanvas, property, start, end);
    }

    /**
     * Quarter turns in each direction; rotateBy folds -90 into 270.
     */
    public enum RotateDirection {
        LEFT(-90),
        RIGHT(90);

        public final int degrees;

        RotateDirection(int degrees) {
            this.degrees = degrees;
        }
    }
}
