/*
 * Builds the home screen: a pick button, a row of demo pictures made from the demoImages array,
 * and a settings link. MainActivity is started either with a demo drawable id or with the first
 * path the picker returns. onImageClicked tells the two apart by the ImageView's tag: an Integer
 * means a demo, anything else opens the picker. The picker's result returns to onActivityResult
 * under request 9999. On a fresh launcher start, non-premium users also get FirstPurchaseActivity
 * opened on top.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhihu.matisse.Matisse;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.Meri_Add_Wali_Class;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.PackageVerifier;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.picker.MatisseLauncher;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import java.util.List;

import timber.log.Timber;

/**
 * The launcher: pick a photo (Matisse, request 9999) or tap a demo picture, and the editor opens
 * with it. Every editor exit comes back here in a fresh task.
 */
public class StartActivity extends BaseActivity {

    /**
     * onActivityResult acts only on this code, so the picker must be started with it for a pick to
     * open the editor.
     */
    private static final int REQUEST_MATISSE_PICK_IMAGE = 9999;

    Meri_Add_Wali_Class meraAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        new PackageVerifier(this);
        meraAD = new Meri_Add_Wali_Class(this);

        // started from the system launcher: the purchase intro opens over this screen
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())
                && !AppPrefs.isUserPremium(this)) {
            // A null savedInstanceState keeps a rotation or restore from opening the intro again.
            // ACTION_MAIN limits it to launcher starts.
            startActivity(new Intent(this, FirstPurchaseActivity.class));
        }

        // set by the editor when it closes after a save or after the tutorial's "try now"
        boolean userSavedImage = getIntent().getBooleanExtra("USER_SAVED_IMAGE", false);
        // The flag is read only for this log line.
        Timber.d("USER_SAVED_IMAGE %s", userSavedImage);

        ImageView galleryImage = findViewById(R.id.iv_gallery);
        // onImageClicked gets the gallery ImageView, so this button opens the picker unless that
        // view carries an Integer tag.
        findViewById(R.id.ll_pick).setOnClickListener(new StartImageClickListener(this, galleryImage));

        // each demo picture carries its drawable id as its tag
        LinearLayout demoContainer = findViewById(R.id.ll_demo_images);
        int size = getResources().getDimensionPixelSize(R.dimen.demo_image_size);
        TypedArray demoImages = getResources().obtainTypedArray(R.array.demoImages);
        for (int i = 0; i < demoImages.length(); i++) {
            // An entry that is not a resource falls back to noimage, so the row keeps one picture
            // per array entry.
            int resId = demoImages.getResourceId(i, R.drawable.noimage);
            ImageView demoImage = new ImageView(this);
            // Each demo is a 3:4 portrait. A size of 120 px gives 120 × 160 with 10 px margins on
            // the left and right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size * 4 / 3);
            params.setMargins(size / 12, 0, size / 12, 0);
            demoImage.setLayoutParams(params);
            demoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            demoImage.setImageResource(resId);
            demoImage.setTag(resId);
            demoImage.setOnClickListener(new StartImageClickListener(this, demoImage));
            demoContainer.addView(demoImage);
        }
        // A TypedArray must be recycled once it has been read.
        demoImages.recycle();

        findViewById(R.id.tv_settings).setOnClickListener(v ->
                startActivity(new Intent(StartActivity.this, SettingActivity.class)));
    }

    /**
     * A demo picture opens the editor with it; the gallery button opens the picker.
     */
    void onImageClicked(ImageView imageView, View view) {
        ViewHelper.disableBriefly(view);
        Object demoRes = imageView.getTag();
        if (demoRes instanceof Integer) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", true);
            // The boxed tag is unboxed to int, so the extra is an int extra rather than a
            // Serializable.
            intent.putExtra("DEMO_PIC_RES", (int) demoRes);
            startActivity(intent);
        } else {
            MatisseLauncher.openPicker(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MATISSE_PICK_IMAGE && resultCode == RESULT_OK) {
            List<String> pathResult = Matisse.obtainPathResult(data);
            Timber.d("Matisse pathResult: %s", pathResult);
            // An empty list starts nothing, and only the first path is used.
            if (pathResult.size() > 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("USED_DEMO_PIC", false);
                intent.putExtra("URI_PIC_PATH", pathResult.get(0));
                startActivity(intent);
            }
        }
    }
}
