package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.d_2;
import com.github.johnpersano.supertoasts.library.e_2;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

/**
 * Photo filters (ARTBOT_FILTERS false) or the ArtBot filters (true, with URI_PIC_PATH, the photo to
 * upload), request 301 from MainActivity. The filters work on filteredBitmap, a copy of
 * FaceDataStore's current bitmap; ✓ stores it as the current bitmap with RESULT_OK, ✗ and back
 * return RESULT_CANCELED. A premium ArtBot filter sets purchaseRequired: ✓ then opens the premium
 * screen (request 5) instead, unless the user is premium.
 */
public class FiltersActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PREMIUM = 5;

    protected boolean artBot;
    protected String uriPicPath;
    protected Bitmap filteredBitmap;
    private boolean purchaseRequired = false;
    private ImageView photoCanvas;
    private View premiumBanner;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        artBot = intent.getBooleanExtra("ARTBOT_FILTERS", false);
        uriPicPath = intent.getStringExtra("URI_PIC_PATH");

        filteredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer_ib_done:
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
        if (purchaseRequired && !AppPrefs.isUserPremium(this)) {
            startActivityForResult(new Intent(this, GoPremiumActivity.class), REQUEST_PREMIUM);
            return;
        }
        FaceDataStore.getInstance().setCurrentBitmap(filteredBitmap);
        setResult(RESULT_OK);
        finishWithoutAnimation();
    }

    public void cancelEdit() {
        setResult(RESULT_CANCELED);
        finishWithoutAnimation();
    }

    private void finishWithoutAnimation() {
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

    public static void showErrorToast(String message, Context context) {
        e_2 toast = d_2.a(context, new Style(), 1);
        toast.a(message);
        toast.c(2000);
        toast.d(2);
        toast.b(com.github.johnpersano.supertoasts.library.g.d_2.a("F44336"));
        toast.a(4);
        toast.k();
    }
}
