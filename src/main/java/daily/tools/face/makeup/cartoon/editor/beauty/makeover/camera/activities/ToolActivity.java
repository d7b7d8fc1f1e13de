package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.EditorView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;

/**
 * Hosts one editing tool on the current image (request 300 from MainActivity). Extras: TOOL_KEY
 * (the BeautyTool), FINGERSIZE_KEY (the finger width the editor measured) and DEMO_PIC_RES (true
 * for a demo picture). The tool works on toolBitmap, a copy of FaceDataStore's current bitmap;
 * ✓ stores it as the current bitmap with RESULT_OK, ✗ and back return RESULT_CANCELED and leave
 * the store as it was.
 */
public class ToolActivity extends BaseActivity implements View.OnClickListener {

    protected BeautyTool mode;
    protected float fingerSize;
    protected boolean usedDemoPic;
    protected FilterModel header;
    protected Bitmap toolBitmap;
    private EditorView photoCanvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);

        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        mode = (BeautyTool) intent.getSerializableExtra("TOOL_KEY");
        fingerSize = intent.getFloatExtra("FINGERSIZE_KEY", 35.0f);
        usedDemoPic = intent.getBooleanExtra("DEMO_PIC_RES", false);
        header = FilterModel.create(this, mode);

        toolBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        photoCanvas = (TouchImageView) findViewById(R.id.user_photo_canvas);
        photoCanvas.setImageBitmap(toolBitmap);

        ViewGroup footer = (ViewGroup) findViewById(R.id.footer_v_x_tool_activity);
        ((TextView) footer.findViewById(R.id.footer_tv_caption)).setText(header.getLabel());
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
        FaceDataStore.getInstance().setCurrentBitmap(toolBitmap);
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
}
