/*
 * Lets the user preview filters on a private copy of the current photo, then either commit the
 * last preview to FaceDataStore or discard it. onCreate picks one of two paths from an extra. The
 * gallery path builds the filter list, starts a GPUImage-backed FilterGallery and a LooperThread,
 * and receives taps in onModelSelect. The ArtBot path builds a FilterPanel, uploads the photo, and
 * receives results in onStatus as a decoded file. Both paths end in showResult, which keeps
 * filteredBitmap and the preview in step. The done click is queued behind pending renders before
 * applyEdit runs.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.FilterRepository;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot.ArtBotGroupAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.callback.StatusCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.filters.FilterPanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.FilterGallery;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ModelSelectListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.NamedCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.FileUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.worker.LooperThread;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import timber.log.Timber;

/**
 * Photo filters (ARTBOT_FILTERS false: FilterGallery, rendered on the device by GPUImage) or the
 * ArtBot filters (true: FilterPanel, applied by the online filter service to the uploaded photo),
 * request 301 from MainActivity. Filters work on sourceBitmap, a copy of FaceDataStore's current
 * bitmap; the last result, filteredBitmap, shows in the preview. ✓ stores it as the current bitmap
 * with RESULT_OK, ✗ and back return RESULT_CANCELED. A premium ArtBot filter sets purchaseRequired:
 * ✓ then opens the premium screen (request 5) instead, unless the user is premium.
 */
public class FiltersActivity extends BaseActivity implements View.OnClickListener, ModelSelectListener, StatusCallback {

    /**
     * One request code serves both the banner tap and the ✓ that is blocked for a premium filter.
     */
    private static final int REQUEST_PREMIUM = 5;

    /**
     * The gallery's groups, and for each the names (FilterGallery.loadFilters) of its filters.
     */
    private static final int[] GALLERY_GROUPS = {
            R.string.filter_group_vivid, R.string.filter_group_soft, R.string.filter_group_vintage, R.string.filter_group_effects};
    /**
     * Rows line up with GALLERY_GROUPS by index, so adding a group needs a row here too. A missing
     * row makes openGallery's loop throw ArrayIndexOutOfBoundsException.
     */
    private static final String[][] GALLERY_FILTERS = {
            {"Emma", "Olivia", "Addison", "Evelyn", "Avery"},
            {"Mia", "Charlotte", "Amelia", "Abigail", "Harper", "Ela"},
            {"Sophia", "Issabella", "Elizabeth", "Ava", "Emily", "Madison"},
            {"Sketch", "Pixelation", "ColorInvert", "Temperature", "Vignette"}};

    protected boolean artBot;
    protected String uriPicPath;
    protected Bitmap sourceBitmap;
    protected Bitmap filteredBitmap;
    private boolean purchaseRequired = false;
    private TouchImageView photoCanvas;
    private View premiumBanner;
    private View bottomBar;
    private GPUImage gpuImage;
    /**
     * Runs the gallery's renders, which wait for GPUImage's GL thread, off the main thread.
     */
    private LooperThread renderThread;
    private FilterGallery gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        // There is nothing to copy, so the screen closes at once without setting a result.
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        artBot = intent.getBooleanExtra("ARTBOT_FILTERS", false);
        uriPicPath = intent.getStringExtra("URI_PIC_PATH");

        // A mutable ARGB_8888 copy, so no filter touches the store's bitmap before ✓.
        // filteredBitmap starts as this same object, so ✓ with no filter picked stores the
        // unchanged copy.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        filteredBitmap = sourceBitmap;
        photoCanvas = findViewById(R.id.iv_filters_photo);
        photoCanvas.setImageBitmap(filteredBitmap);

        premiumBanner = findViewById(R.id.ll_premium_banner);
        premiumBanner.setOnClickListener(v ->
                startActivityForResult(new Intent(this, GoPremiumActivity.class), REQUEST_PREMIUM));
        bottomBar = findViewById(R.id.ll_filters_bottom_bar);

        ViewGroup footer = (ViewGroup) findViewById(R.id.footer_v_x_filters_activity);
        ((TextView) footer.findViewById(R.id.footer_tv_caption)).setText(artBot ? R.string.artbot : R.string.image_filter);
        ((ImageButton) footer.findViewById(R.id.footer_ib_done)).setOnClickListener(this);
        ((ImageButton) footer.findViewById(R.id.footer_ib_cancel)).setOnClickListener(this);

        HorizontalRecyclerView filters = findViewById(R.id.hrv_filters);
        HorizontalRecyclerView groups = findViewById(R.id.hrv_filter_groups);
        ImageView leftArrow = findViewById(R.id.iv_arrow_left_filters);
        ImageView rightArrow = findViewById(R.id.iv_arrow_right_filters);
        if (artBot) {
            // the arrows only scroll the gallery; in ArtBot mode they are not shown
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            new FilterPanel(this, leftArrow, rightArrow, filters, groups, this).loadFilters();
            // The upload starts after the panel exists. A filter tapped before the image id
            // arrives can therefore be parked and replayed by the upload callback.
            uploadPhoto();
        } else {
            openGallery(filters, groups, leftArrow, rightArrow);
        }
    }

    private void openGallery(HorizontalRecyclerView filters, HorizontalRecyclerView groups, ImageView leftArrow, ImageView rightArrow) {
        try {
            // When construction throws, the message is toasted and the screen closes before
            // renderThread and gallery are set. onDestroy then finds both null and skips them.
            gpuImage = new GPUImage(this);
        } catch (IllegalStateException e) { // no OpenGL ES 2.0
            Timber.e(e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // One entry per filter after Neutral (position 0), with its group; each group starts at the
        // position of its first filter.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<FilterItem> categories = new ArrayList<>();
        ArrayList<String> groupNames = new ArrayList<>();
        ArrayList<Integer> groupPositions = new ArrayList<>();
        // Positions start at 1 because Neutral holds 0. Vivid's five filters get 1..5, Soft 6..11,
        // Vintage 12..17 and Effects 18..22, so groupPositions becomes [1, 6, 12, 18]. Each item's
        // index is names.size() + 1 taken before its name is added.
        for (int group = 0; group < GALLERY_GROUPS.length; group++) {
            groupNames.add(getString(GALLERY_GROUPS[group]));
            groupPositions.add(names.size() + 1);
            for (String name : GALLERY_FILTERS[group]) {
                FilterItem item = new FilterItem();
                item.setIndex(names.size() + 1);
                item.setGroupIndex(group);
                categories.add(item);
                names.add(name);
            }
        }
        FilterGallery.loadFilters(this, names);

        GLSurfaceView glView = findViewById(R.id.gl_filters_surface);
        gallery = new FilterGallery(this, gpuImage, filters, groups, photoCanvas, glView,
                (TextView) findViewById(R.id.tv_filter_label), this, categories, leftArrow, rightArrow);
        glView.setVisibility(View.VISIBLE);
        groups.setAdapter(new ArtBotGroupAdapter(this, groupNames, groupPositions, filters));
        // A single looper, so renders run one at a time in tap order, and ✓ can be queued behind
        // them.
        renderThread = new LooperThread();
        renderThread.start();
        // The gallery sizes its thumbnails from the strips, so it is filled once they are laid out
        photoCanvas.post(() -> {
            // The bottom bar with ✓ is revealed only after the gallery has received its source
            // bitmap.
            gallery.applyBitmap(sourceBitmap);
            showBottomBar();
        });
    }

    /**
     * A gallery filter was chosen, and FilterGallery has set it on gpuImage: its render replaces the
     * preview. Neutral (position 0) shows the photo as it came.
     */
    @Override
    public void onModelSelect(FilterModel filterItem, int position) {
        // getBitmapWithFilterApplied waits for the GL thread, so it runs here off the main thread.
        // Results return to the UI thread in tap order, so the last tap's result is the one left
        // on screen.
        renderThread.handler.post(() -> {
            // Neutral reuses sourceBitmap itself, so no GL render is done for it.
            Bitmap result = position == 0 ? sourceBitmap : gpuImage.getBitmapWithFilterApplied();
            runOnUiThread(() -> showResult(result));
        });
    }

    /**
     * Sends the photo to the filter service. Its id goes to FaceDataStore's label, which the ArtBot
     * filters send with each request; a filter tapped before the id came was parked in
     * FaceDataStore.pendingFilter and runs now.
     */
    private void uploadPhoto() {
        FaceDataStore store = FaceDataStore.getInstance();
        // FaceDataStore is shared, so an id or a parked filter left from an earlier visit is
        // cleared before the new upload.
        store.setLabel("");
        store.setPendingFilter(null);
        FilterRepository.uploadImage(this, sourceBitmap, imageId -> {
            store.setLabel(imageId.getId());
            NamedCallback pending = store.getPendingFilter();
            if (pending != null) {
                store.setPendingFilter(null);
                // The slot is cleared before the call, so the parked filter runs only once. It
                // receives the new id through its callback's onError.
                pending.getCallback().onError(imageId.getId());
            }
        });
    }

    /**
     * An ArtBot filter's result was saved (FileUtils.getArtbotResultFile()), or Original (position
     * 0) was picked.
     */
    @Override
    public void onStatus(int position, String transform) {
        // Original clears purchaseRequired, so ✓ after switching back from a premium filter
        // commits without opening the premium screen.
        if (position == 0) {
            setPurchaseRequired(false);
            showResult(sourceBitmap);
            return;
        }
        // Every position other than 0 reads the same result file, so the preview shows whatever
        // was written there last. decodeFile returns null for a missing or undecodable file, and
        // the preview then stays as it was.
        Bitmap result = BitmapFactory.decodeFile(FileUtils.getArtbotResultFile().getPath());
        if (result != null) {
            showResult(result);
        }
    }

    private void showResult(Bitmap bitmap) {
        // applyEdit stores filteredBitmap, so it must change together with the preview.
        filteredBitmap = bitmap;
        photoCanvas.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Posting to the render looper and then back to the UI thread puts applyEdit after
            // every showResult already queued. Without this, ✓ could store the previous filter's
            // result. In ArtBot mode there is no render thread, so the edit is applied at once.
            case R.id.footer_ib_done:
                // after the renders still queued
                if (renderThread != null)
                    renderThread.handler.post(() -> runOnUiThread(this::applyEdit));
                else
                    applyEdit();
                break;
            case R.id.footer_ib_cancel:
                cancelEdit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancelEdit();
    }

    public void applyEdit() {
        // Premium users pass straight through. Otherwise ✓ only opens the premium screen, and this
        // screen stays open with the edit uncommitted.
        if (purchaseRequired && !AppPrefs.isUserPremium(this)) {
            startActivityForResult(new Intent(this, GoPremiumActivity.class), REQUEST_PREMIUM);
            return;
        }
        // The store receives filteredBitmap itself: sourceBitmap, a GPUImage render, or the
        // decoded result file.
        FaceDataStore.getInstance().setCurrentBitmap(filteredBitmap);
        setResult(RESULT_OK);
        finishWithoutAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages already due run, drops later ones, and then ends the thread's
        // loop.
        if (renderThread != null)
            renderThread.handler.getLooper().quitSafely();
        if (gallery != null)
            gallery.release();
    }

    public void cancelEdit() {
        setResult(RESULT_CANCELED);
        finishWithoutAnimation();
    }

    private void finishWithoutAnimation() {
        // The NO_ANIMATION flag together with overridePendingTransition(0, 0) after finish closes
        // the screen with no transition.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
    }

    public void showPremiumBanner() {
        premiumBanner.setVisibility(View.VISIBLE);
    }

    public void hidePremiumBanner() {
        premiumBanner.setVisibility(View.GONE);
    }

    public void setPurchaseRequired(boolean purchaseRequired) {
        this.purchaseRequired = purchaseRequired;
    }

    /**
     * Called once the filter strips are filled.
     */
    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so other classes can show the same red two-second error toast on any Activity
     * context.
     */
    public static void showErrorToast(String message, Context context) {
        SuperToast toast = SuperActivityToast.create(context, new Style(), 1);
        toast.setText(message);
        toast.setDuration(2000);
        toast.setFrame(2);
        toast.setColor(PaletteUtils.getSolidColor("F44336"));
        toast.setAnimations(4);
        toast.show();
    }
}
