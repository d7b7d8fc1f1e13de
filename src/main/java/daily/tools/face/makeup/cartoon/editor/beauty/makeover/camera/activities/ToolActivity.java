/*
 * Runs one editing tool, chosen by the TOOL_KEY extra, against a private copy of the current photo
 * and shows its output in toolBitmap. onCreate works in a fixed order: it sets the panel radius,
 * builds the tool, wraps it in the header model, configures the panel, gives the tool its source,
 * builds the side panels, and only then wires regionListener to render. Slider events reach the
 * tool's own listener, setStrength in a manual tab, or applyValue on release. updateTouch picks
 * the touch target again after every mode change. Stickers and landmark dragging are handled in
 * this class rather than in the tool.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.BlurTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.ColorTransferTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.DetailsTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeBagTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeBrightenTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeBrowTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeColorTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeDoubleLidTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeLashTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeLinerTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeScaleTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeShadowTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyeShapeTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.EyebrowShapeTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.LipColorTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.LipsTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.MagicTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.NoOpTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.NoseTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.ReshapeTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.SkinBrushTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.SlimTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.SmoothTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.StickerTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush.TeethWhitenTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.ImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.MaskBrushTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FaceCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatValue;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.IntCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.TabAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.ColorPickerDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.StickerPanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.ToolSwitchPanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.ToolbarPanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.TransparentCanvas;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.beautify.MagicFilterController;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.beautify.SpecialReshapeController;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.HorSquareImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TrailView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.help.dialogs.HelpDialogsFactory;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.TabItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.NamedCount;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.PatternInfo;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.PatternLoader;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BitmapHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.FileUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ZoomHelper;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Hosts one editing tool on the current image (request 300 from MainActivity). Extras: TOOL_KEY
 * (the BeautyTool), FINGERSIZE_KEY (the finger width the editor measured) and DEMO_PIC_RES (true
 * for a demo picture). The tool reads sourceBitmap, a copy of FaceDataStore's current bitmap, and
 * renders into toolBitmap, the bitmap on screen; ✓ stores toolBitmap as the current bitmap with
 * RESULT_OK, ✗ and back return RESULT_CANCELED and leave the store as it was.
 * <p>
 * Driving follows the tools' own contract: BrushSizePanel.configure(tool) before setSource, every
 * notifyRegion re-renders with processRegion (null = the whole image), touches reach the tool in
 * bitmap pixels (TouchImageView maps them), FaceDataStore.faceView is the magnifier. The slider
 * is the brush size in a manual tab and the tool's strength or value otherwise.
 */
public class ToolActivity extends BaseActivity implements View.OnClickListener, StateListener,
        ToolSwitchPanel.ToolbarListener, ItemClickListener, SpecialReshapeController.ReshapeListener,
        StickerPanel.StickerCallback {

    protected BeautyTool mode;
    protected float fingerSize;
    protected boolean usedDemoPic;
    protected FilterModel header;
    /**
     * render may swap in a new bitmap returned by the tool, so other code must reread this field
     * instead of keeping a reference.
     */
    protected Bitmap toolBitmap;
    /**
     * The tool's input. In sticker mode, earlier stickers are also baked into it.
     */
    private Bitmap sourceBitmap;
    private TouchImageView photoCanvas;
    private TrailView trailView;
    private TextView seekLabel;
    private SeekBar seekBar;
    private BrushSizePanel brushSizePanel;
    private ImageTool tool;
    /**
     * labelRes and iconRes are set as a side effect of createTool and read right after it to build
     * the header. BLUR and BLEMISH leave both at 0.
     */
    private int labelRes;
    private int iconRes;

    /**
     * Auto tab of the auto/manual tools; every tool starts in it.
     */
    private boolean autoTab = true;
    /**
     * Move button: touches pan and zoom the photo instead of reaching the tool.
     */
    private boolean moveMode = false;

    private ToolbarPanel toolbarPanel;
    /**
     * patternThumbs holds one thumbnail per entry here, in the same order, so one strip position
     * selects both.
     */
    private ArrayList<PatternInfo> patterns = new ArrayList<>();
    private ArrayList<Bitmap> patternThumbs = new ArrayList<>();
    /**
     * Entry 0 is a blank slot for the picker button, and picked colours are appended after it.
     */
    private ArrayList<NamedCount> customColors = new ArrayList<>();
    /**
     * True while the pattern strip is shown, so item actions load patterns instead of colours.
     */
    private boolean patternStrip = false;

    private Bitmap sticker;
    private final PointF stickerCenter = new PointF();
    /**
     * The share of the photo's shorter side that the sticker's longer side spans; the slider shows
     * it times 100.
     */
    private float stickerSize = 0.3f;
    private View stickerView;

    private View landmarkButton;
    private boolean landmarkMode = false;
    /**
     * An editable copy of the selected face's points, kept across toggles so drags survive leaving
     * and re-entering the editor.
     */
    private PointF[] landmarks;
    /**
     * -1 while no point is being dragged.
     */
    private int dragIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);

        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        // With no bitmap to edit, the screen closes without setting a result.
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        mode = (BeautyTool) intent.getSerializableExtra("TOOL_KEY");
        fingerSize = intent.getFloatExtra("FINGERSIZE_KEY", 35.0f);
        usedDemoPic = intent.getBooleanExtra("DEMO_PIC_RES", false);

        // Separate copies, so the tool's output never changes the pixels it reads from
        // sourceBitmap.
        toolBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        photoCanvas = (TouchImageView) findViewById(R.id.user_photo_canvas);
        photoCanvas.setImageBitmap(toolBitmap);
        trailView = (TrailView) findViewById(R.id.trail_view);
        seekLabel = (TextView) findViewById(R.id.tv_seek_label);
        seekBar = (SeekBar) findViewById(R.id.indicator_seekbar);
        // The magnifier view is published through the shared store. onDestroy clears it only if it
        // is still this screen's view.
        FaceDataStore.getInstance().faceView = (HorSquareImageView) findViewById(R.id.face_view);

        brushSizePanel = new BrushSizePanel(this, (ViewGroup) findViewById(R.id.filter_tools),
                (TransparentCanvas) findViewById(R.id.tools_ui), null);
        // The tools read the panel's radius in their constructors; it is -1 until set.
        brushSizePanel.setRadiusFromProgress(0.3f);

        tool = createTool();
        // BLUR and BLEMISH take a ready model from FilterModel.create. The rest use the label and
        // icon createTool set, and fall back to the enum name when no label was set, which only
        // the default branch does.
        header = (mode == BeautyTool.BLUR || mode == BeautyTool.BLEMISH)
                ? FilterModel.create(this, mode)
                : new FilterModel(labelRes != 0 ? getString(labelRes) : mode.name(), iconRes, -1, mode);

        brushSizePanel.configure(tool);
        brushSizePanel.setSeekListener(this);
        tool.setSource(sourceBitmap);
        // The brush size the slider shows: the tool's own fraction in a manual tab, else the
        // panel's start.
        tool.setStrength(hasManualTab() ? (int) (tool.getOffset() * 100) : seekBar.getProgress());
        setupPanels();
        // From here on every change the tool reports is rendered.
        tool.regionListener = this::render;
        // The first full render shows the tool's start state before any touch.
        render(null);

        photoCanvas.setTool(tool);
        photoCanvas.showTools();
        // Picks the start touch target: none in the auto tab of a manual-tab tool, otherwise the
        // tool's own listener.
        updateTouch();
        // Posted so the canvas has its size before zooming. It runs only for tools that need a
        // face, and only when one was found.
        if (header.isFaceRequired() && FaceDataStore.getInstance().getFaceCount() > 0) {
            photoCanvas.post(() -> ZoomHelper.zoomInOnFace(photoCanvas));
        }

        ViewGroup footer = (ViewGroup) findViewById(R.id.footer_v_x_tool_activity);
        ((TextView) footer.findViewById(R.id.footer_tv_caption)).setText(header.getLabel());
        ((ImageButton) footer.findViewById(R.id.footer_ib_done)).setOnClickListener(this);
        ((ImageButton) footer.findViewById(R.id.footer_ib_cancel)).setOnClickListener(this);
    }

    /**
     * The tool for mode (the footer mapping of MainActivity.onFooterClick). EYE is the eye reshape
     * of the makeup footer (EyeShapeTool's toolType). EYE_RED has no footer item and no class of
     * its own, so it gets the tool that renders nothing, as does anything else that is not a tool
     * of this screen.
     */
    private ImageTool createTool() {
        // Each tool branch sets the header's label and icon on the way. Tools given sourceBitmap
        // here receive it before setSource is called.
        switch (mode) {
            case SMOOTH:
                labelRes = R.string.smooth;
                iconRes = R.drawable.icon_smooth;
                return new SmoothTool(this, brushSizePanel, seekLabel, photoCanvas, trailView);
            case DETAILS_FILTER:
                labelRes = R.string.sharpen;
                iconRes = R.drawable.icon_sharpen;
                return new DetailsTool(this, sourceBitmap, brushSizePanel, seekLabel, photoCanvas, trailView);
            case FACE_SKIN:
                labelRes = R.string.skin_tone;
                iconRes = R.drawable.icon_skin_tone;
                return new SkinBrushTool(this, brushSizePanel, photoCanvas, trailView);
            case TEETH_WHITENING_MANUAL:
                labelRes = R.string.teeth;
                iconRes = R.drawable.icon_teeth;
                return new TeethWhitenTool(this, sourceBitmap, brushSizePanel, seekLabel, photoCanvas, trailView);
            case BLUR:
                return new BlurTool(this, brushSizePanel);
            case BLEMISH:
                return new ColorTransferTool(this, BeautyTool.BLEMISH, brushSizePanel, photoCanvas);
            case EYE_SCALE:
                labelRes = R.string.eye_scale;
                iconRes = R.drawable.icon_eye_scale;
                return new EyeScaleTool(this, brushSizePanel, seekLabel, photoCanvas, trailView);
            case RESHAPE:
                labelRes = R.string.reshape;
                iconRes = R.drawable.icon_reshape;
                return new ReshapeTool(this, brushSizePanel, photoCanvas);
            case EYE_BAG:
                labelRes = R.string.eye_bag;
                iconRes = R.drawable.icon_eyebag;
                return new EyeBagTool(this, brushSizePanel);
            case EYE_BRIGHTEN:
                labelRes = R.string.eye_brighten;
                iconRes = R.drawable.icon_eyebrighten;
                return new EyeBrightenTool(this, brushSizePanel);
            case MAGIC:
                labelRes = R.string.magic;
                iconRes = R.drawable.icon_magic;
                return new MagicTool(this, sourceBitmap, brushSizePanel);
            case EYE:
                labelRes = R.string.eye;
                iconRes = R.drawable.icon_eye;
                return new EyeShapeTool(this, brushSizePanel, seekLabel);
            case EYEBROW_RESHAPE:
                labelRes = R.string.eyebrow_reshape;
                iconRes = R.drawable.icon_eyebrow_reshape;
                return new EyebrowShapeTool(this, brushSizePanel);
            case LIPS:
                labelRes = R.string.lips_reshape;
                iconRes = R.drawable.icon_lips_reshape;
                return new LipsTool(this, brushSizePanel);
            case NOSE:
                labelRes = R.string.nose;
                iconRes = R.drawable.icon_nose;
                return new NoseTool(this, brushSizePanel, seekLabel);
            case SLIM:
                labelRes = R.string.slim;
                iconRes = R.drawable.icon_slim;
                return new SlimTool(this, brushSizePanel);
            case LIP_COLOR:
                labelRes = R.string.lip_color;
                iconRes = R.drawable.icon_lip_color;
                return new LipColorTool(this, brushSizePanel);
            case EYE_COLOR:
                labelRes = R.string.eye_color;
                iconRes = R.drawable.icon_eye_color;
                return new EyeColorTool(this, brushSizePanel);
            case EYE_LINER:
                labelRes = R.string.eye_liner;
                iconRes = R.drawable.icon_eyeliner;
                return new EyeLinerTool(this, brushSizePanel);
            case EYE_LASH:
                labelRes = R.string.eye_lash;
                iconRes = R.drawable.icon_eyelash;
                return new EyeLashTool(this, brushSizePanel);
            case EYE_SHADOW:
                labelRes = R.string.eye_shadow;
                iconRes = R.drawable.icon_eyeshadow;
                return new EyeShadowTool(this, brushSizePanel);
            case EYE_DOUBLE_LID:
                labelRes = R.string.eye_lid;
                iconRes = R.drawable.icon_eyelid;
                return new EyeDoubleLidTool(this, brushSizePanel);
            case EYE_BROW:
                labelRes = R.string.eye_brow;
                iconRes = R.drawable.icon_eyebrow;
                return new EyeBrowTool(this, brushSizePanel);
            case STICKER:
                labelRes = R.string.stickers;
                iconRes = R.drawable.icon_stickers;
                return new StickerTool(this, brushSizePanel);
            default:
                // Sets only the icon, so labelRes stays 0 and the header shows mode.name().
                iconRes = R.drawable.icon_eye;
                return new NoOpTool(this, mode);
        }
    }

    /**
     * Tools with an auto and a manual (brush) tab.
     */
    private boolean hasManualTab() {
        // These four types decide the auto/manual behaviour used by isManual, the start strength,
        // updateTouch and onTabSelected.
        return tool instanceof MaskBrushTool || tool instanceof TeethWhitenTool
                || tool instanceof SkinBrushTool || tool instanceof EyeScaleTool;
    }

    private boolean isManual() {
        return hasManualTab() && !autoTab;
    }

    private void setupPanels() {
        ToolSwitchPanel switchPanel = new ToolSwitchPanel(this, findViewById(R.id.tool_switch), header, this);
        switchPanel.init();

        ArrayList<String> titles = TabItem.getTabTitles(this, mode);
        // Tools without tab titles leave the tab strip hidden.
        if (!titles.isEmpty()) {
            HorizontalRecyclerView tabsView = (HorizontalRecyclerView) findViewById(R.id.hrv_tabs);
            tabsView.setVisibility(View.VISIBLE);
            TabAdapter tabAdapter = new TabAdapter(this, titles, tabsView,
                    (position, tabName, autoSelect) -> onTabSelected(position));
            tabsView.setAdapter(tabAdapter);
            // Posted so the first tab is selected once the strip has been laid out.
            tabsView.post(() -> tabAdapter.selectFirstTab(new Handler(), tabsView));
        }

        switch (mode) {
            case EYE:
            case EYEBROW_RESHAPE:
            case LIPS:
            case NOSE:
            case SLIM:
                View reshapeItems = findViewById(R.id.reshape_items);
                reshapeItems.setVisibility(View.VISIBLE);
                // Part changes come back through the onModeSelected overloads below. The
                // controller's tasks run on the reshape view's message queue.
                new SpecialReshapeController(this, reshapeItems, mode,
                        task -> reshapeItems.post(task::run), this);
                break;
            case MAGIC:
                HorizontalRecyclerView magicView = (HorizontalRecyclerView) findViewById(R.id.hrv_magic);
                magicView.setVisibility(View.VISIBLE);
                // The magic filter checks are handed straight to MagicTool.setMask.
                new MagicFilterController(this, getWindowManager(), magicView,
                        checks -> ((MagicTool) tool).setMask(checks), null, null, false).initFilters();
                break;
            case STICKER:
                setupStickers();
                break;
            default:
                break;
        }

        // A colour and pattern strip for tools that take an int colour index, plus EyeColorTool,
        // which is driven through setStyle instead.
        if (tool instanceof IntCallback || tool instanceof EyeColorTool) {
            View strip = findViewById(R.id.toolbar_strip);
            strip.setVisibility(View.VISIBLE);
            toolbarPanel = new ToolbarPanel(this, getWindowManager(), mode, this,
                    (HorizontalRecyclerView) strip.findViewById(R.id.hrv_toolbar),
                    (ImageView) strip.findViewById(R.id.iv_arrow_left),
                    (ImageView) strip.findViewById(R.id.iv_arrow_right), true);
            patterns = PatternLoader.load(this, mode);
            for (PatternInfo pattern : patterns) {
                // An asset that fails to open becomes a 1×1 bitmap, so patternThumbs stays aligned
                // by index with patterns.
                patternThumbs.add(loadAsset("selfix/" + pattern.getThumbnail()));
            }
            // A pattern and the swatch shown selected (0) are in force from the start.
            if (!patterns.isEmpty()) {
                loadPattern(0);
                toolbarPanel.setLipSelectedIndex(0);
            }
            setColor(0);
            // Fills slot 0 of the custom list, where the picker button sits.
            customColors.add(new NamedCount());
            // Tools with tabs fill the strip when the first tab is selected.
            if (titles.isEmpty() || hasManualTab()) {
                toolbarPanel.loadColorList();
            }
        }

        // Offered only for FaceCallback tools and only with a selected face, because
        // toggleLandmarks copies that face's points.
        if (tool instanceof FaceCallback && FaceDataStore.getInstance().getSelectedFaceResult() != null) {
            landmarkButton = findViewById(R.id.btn_landmarks);
            landmarkButton.setVisibility(View.VISIBLE);
            landmarkButton.setOnClickListener(this);
        }

        // Moves the slider to the tool's start value.
        seekBar.setProgress(startProgress());
        // Tools with neither a listener nor a FloatValue get that value pushed once, so tool and
        // slider agree before the first drag.
        if (tool.getListener() == null && !(tool instanceof FloatValue)) {
            applyValue(seekBar.getProgress());
        }
    }

    /**
     * The slider position that shows the tool's own start value (StateListener tools set it
     * themselves in setSource).
     */
    private int startProgress() {
        // The first matching type wins, and the listener test at the end is reached only by tools
        // that match no type check. Fractions become percent, so an intensity of 0.75 starts the
        // slider at 75.
        if (tool instanceof EyeBagTool) {
            return (int) (tool.getScale() * 100);
        } else if (tool instanceof EyeBrightenTool) {
            return (int) (((EyeBrightenTool) tool).brightness * 100);
        } else if (tool instanceof MagicTool) {
            return (int) (((MagicTool) tool).intensity * 100);
        } else if (tool instanceof FloatValue) {
            return valueToProgress(((FloatValue) tool).getValue());
        } else if (tool instanceof EyeLashTool) {
            return (int) (((EyeLashTool) tool).intensity * 100);
        } else if (tool instanceof EyeShadowTool) {
            return (int) (((EyeShadowTool) tool).intensity * 100);
        } else if (tool instanceof EyeDoubleLidTool) {
            return (int) (((EyeDoubleLidTool) tool).opacity * 100);
        } else if (tool instanceof EyeColorTool) {
            return 30;
        } else if (mode == BeautyTool.STICKER) {
            return (int) (stickerSize * 100);
        } else if (tool.getListener() == null) {
            return 50;
        }
        return seekBar.getProgress();
    }

    /**
     * Reshape parts run from -1 to 1 with the slider's middle as 0.
     */
    private static int valueToProgress(float value) {
        // Worked values: -1 gives 0, 1 gives 100, and -0.3 gives 35. The float product lands just
        // under 35, so Math.round keeps it from truncating to 34.
        return Math.round(50 + value * 50);
    }

    /**
     * The slider value for tools without a StateListener, on release.
     */
    private void applyValue(int progress) {
        // FloatValue tools take the inverse of valueToProgress, so 35 gives -0.3 and 100 gives 1;
        // the other branches take progress / 100. EyeBagTool and EyeBrightenTool are checked
        // before FloatValue. A tool matching no branch ignores the value.
        float value = progress / 100f;
        if (tool instanceof EyeBagTool) {
            ((EyeBagTool) tool).setStrength(value);
        } else if (tool instanceof EyeBrightenTool) {
            ((EyeBrightenTool) tool).setBrightness(value);
        } else if (tool instanceof FloatValue) {
            ((FloatValue) tool).setValue((progress - 50) / 50f);
        } else if (tool instanceof EyeBrowTool) {
            ((EyeBrowTool) tool).setIntensity(value);
        } else if (tool instanceof FloatCallback) {
            ((FloatCallback) tool).onFloatValue(value);
        } else if (mode == BeautyTool.STICKER) {
            // Sticker size belongs to this screen rather than the tool, so the change is rendered
            // here.
            stickerSize = value;
            render(null);
        }
    }

    /**
     * Re-renders the given part of the image (null = all of it) from the tool.
     */
    private void render(Rect region) {
        // Sticker mode redraws from sourceBitmap and does not ask the tool.
        if (mode == BeautyTool.STICKER) {
            renderSticker();
        } else {
            // A copy is passed, so the tool can change the Rect without touching the caller's
            // region.
            Rect area = region == null ? new Rect(0, 0, toolBitmap.getWidth(), toolBitmap.getHeight()) : new Rect(region);
            try {
                Bitmap result = tool.processRegion(toolBitmap, area);
                // A tool may draw in place and return toolBitmap, or return a new bitmap, which
                // then replaces toolBitmap and the canvas image. A null result keeps the old
                // image.
                if (result != null && result != toolBitmap) {
                    toolBitmap = result;
                    photoCanvas.setImageBitmap(toolBitmap);
                }
            } catch (RuntimeException e) {
                // A failing render is logged and the previous image stays on screen, so the screen
                // stays open.
                ErrorLogger.error(e);
            }
        }
        // Invalidates in every case, because drawing in place does not change the canvas's bitmap
        // reference.
        photoCanvas.invalidate();
    }

    /**
     * Which listener gets the photo's touches (in bitmap pixels): the landmark editor, none while
     * moving or in an auto tab (the photo pans and zooms), the sticker drag, or the tool.
     */
    private void updateTouch() {
        View.OnTouchListener listener;
        if (landmarkMode) {
            listener = this::onLandmarkTouch;
        } else if (moveMode || (hasManualTab() && autoTab)) {
            listener = null;
        } else if (mode == BeautyTool.STICKER) {
            listener = this::onStickerTouch;
        } else {
            listener = tool.getTouchListener();
        }
        // The movement lock is on only while a listener is set, so in move mode two fingers zoom
        // the photo again even with the blur tool.
        photoCanvas.setToolTouchListener(listener);
        // The blur spot is resized with two fingers, so the photo does not zoom under it.
        photoCanvas.setLockMovement(tool instanceof BlurTool && listener != null);
    }

    private boolean onTabSelected(int position) {
        if (hasManualTab()) {
            // Acts only on a real switch between auto (position 0) and manual, so reselecting the
            // same tab does not re-render.
            if (autoTab != (position == 0)) {
                autoTab = position == 0;
                // The tool receives true for auto and false for manual.
                tool.setFlag(autoTab);
                updateTouch();
                render(null);
            }
        } else if (mode == BeautyTool.STICKER) {
            stickerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else if (toolbarPanel != null) {
            // For LIP_COLOR and EYE_COLOR, position 0 is the colour list and any other position
            // the custom colours. For the other strip tools, 0 is patterns, 1 colours and anything
            // else custom colours.
            boolean colorTab = (mode == BeautyTool.LIP_COLOR || mode == BeautyTool.EYE_COLOR) ? position == 0 : position == 1;
            patternStrip = !colorTab && position == 0;
            if (colorTab) {
                toolbarPanel.loadColorList();
            } else if (patternStrip) {
                toolbarPanel.showBitmapList(patternThumbs, 1);
            } else {
                toolbarPanel.showCustomColors(customColors);
            }
        } else {
            // Tabbed tools with no strip receive true for the first tab and false for any other.
            tool.setFlag(position == 0);
        }
        // Always reports the tab selection as handled.
        return true;
    }

    // ---- slider (BrushSizePanel) ----

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        // In a manual tab the brush size is applied on every move. Tools without a listener ignore
        // moves here and receive the value once, on release.
        if (isManual()) {
            tool.setStrength(progress);
        } else if (tool.getListener() != null) {
            tool.getListener().onProgressChanged(progress, fromUser);
        }
    }

    @Override
    public void onTrackingStarted() {
        if (!isManual() && tool.getListener() != null) {
            tool.getListener().onTrackingStarted();
        }
    }

    @Override
    public void onTrackingStopped() {
        if (isManual()) {
            // The brush size was already applied while dragging, so release has nothing left to
            // do.
            return;
        }
        if (tool.getListener() != null) {
            tool.getListener().onTrackingStopped();
        } else {
            applyValue(seekBar.getProgress());
        }
    }

    // ---- tool / move / erase / help ----

    @Override
    public void onEraseTouch(boolean isTouched) {
        if (isTouched) {
            // setMode(1) here and setMode(0) in onTool switch the tool between erase and drawing.
            // Leaving move mode hands touches back to the tool.
            tool.setMode(1);
            moveMode = false;
            updateTouch();
        }
    }

    @Override
    public void onTransformRequested() {
        // Only the touch target changes; the tool keeps its current mode.
        moveMode = true;
        updateTouch();
    }

    @Override
    public void onHelp() {
        HelpDialogsFactory.show(this, header, false, true);
    }

    @Override
    public void onTool() {
        tool.setMode(0);
        moveMode = false;
        updateTouch();
    }

    // ---- colour and pattern strip (ToolbarPanel) ----

    @Override
    public void onItemClick(View view, int position) {
        // The clicked swatch's position is used directly as the colour index.
        setColor(position);
    }

    @Override
    public void onItemSelect(View view, int position) {
        // Selecting an item does the same as the item's action.
        onItemAction(view, position);
    }

    @Override
    public void onItemAction(View view, int position) {
        if (patternStrip) {
            loadPattern(position);
        } else if (position == 0) {
            // The custom list starts with the picker; the colour last picked when it closes joins
            // the list and colours the feature.
            ColorPickerDialog dialog = new ColorPickerDialog(this);
            dialog.setupView();
            // The dismiss listener is replaced on every colour change, so only the colour shown
            // last when the dialog closes is added. Closing before any change adds nothing.
            dialog.colorPicker.setOnColorChangedListener(color -> dialog.setOnDismissListener(d -> addCustomColor(color)));
            dialog.show();
        } else {
            // Custom entries store an ARGB colour, which getCustomIndex turns into the index that
            // setColor passes to the tool.
            setColor(BitmapHelper.getCustomIndex(customColors.get(position).getColor()));
        }
    }

    private void addCustomColor(int color) {
        NamedCount item = new NamedCount();
        item.setColor(color);
        customColors.add(item);
        // The new entry is the last index. With one colour already after the picker slot, it is
        // index 2.
        toolbarPanel.setThumbSelectedIndex(customColors.size() - 1);
        toolbarPanel.showCustomColors(customColors);
        setColor(BitmapHelper.getCustomIndex(color));
    }

    private void setColor(int index) {
        // EyeColorTool is checked first because it takes the index through setStyle. Tools that
        // match neither branch ignore the index.
        if (tool instanceof EyeColorTool) {
            ((EyeColorTool) tool).setStyle(index, true);
        } else if (tool instanceof IntCallback) {
            ((IntCallback) tool).onIntValue(index);
        }
    }

    private void loadPattern(int index) {
        // The index must be within patterns. setupPanels calls this with 0 only when the list is
        // not empty.
        PatternInfo pattern = patterns.get(index);
        // EyeShadowTool takes the pattern through applyPattern and the others through loadPattern.
        // Tools not listed ignore it.
        if (tool instanceof EyeLashTool) {
            ((EyeLashTool) tool).loadPattern(pattern);
        } else if (tool instanceof EyeLinerTool) {
            ((EyeLinerTool) tool).loadPattern(pattern);
        } else if (tool instanceof EyeShadowTool) {
            ((EyeShadowTool) tool).applyPattern(pattern);
        } else if (tool instanceof EyeDoubleLidTool) {
            ((EyeDoubleLidTool) tool).loadPattern(pattern);
        } else if (tool instanceof EyeBrowTool) {
            ((EyeBrowTool) tool).loadPattern(pattern);
        } else if (tool instanceof EyeColorTool) {
            ((EyeColorTool) tool).loadPattern(pattern);
        }
    }

    private Bitmap loadAsset(String path) {
        // The stream is closed by try-with-resources. Only an exception yields the 1×1 bitmap; a
        // stream that opens but does not decode returns null.
        try (InputStream in = getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    // ---- reshape parts (SpecialReshapeController) ----

    @Override
    public void onModeSelected(NoseTool.NosePart part) {
        ((NoseTool) tool).setPart(part);
        // Each part keeps its own value, so the slider jumps to the new part's value. The cast
        // holds because the controller is created only for the matching mode.
        showValue();
    }

    @Override
    public void onModeSelected(EyeShapeTool.EyeMode part) {
        ((EyeShapeTool) tool).setMode(part);
        showValue();
    }

    @Override
    public void onModeSelected(EyebrowShapeTool.EyebrowMode part) {
        ((EyebrowShapeTool) tool).setMode(part);
        showValue();
    }

    @Override
    public void onModeSelected(LipsTool.LipsPart part) {
        ((LipsTool) tool).setPart(part);
        showValue();
    }

    @Override
    public void onModeSelected(SlimTool.SlimTarget part) {
        ((SlimTool) tool).setTarget(part);
        showValue();
    }

    private void showValue() {
        // The cast holds for the five reshape modes. valueToProgress maps the part's -1..1 range
        // onto the slider.
        seekBar.setProgress(valueToProgress(((FloatValue) tool).getValue()));
    }

    // ---- stickers ----

    private void setupStickers() {
        stickerView = findViewById(R.id.sticker_items);
        stickerView.setVisibility(View.VISIBLE);
        try {
            // If stickers/stickers.json is missing or malformed, the error is logged and no
            // sticker panel is created.
            new StickerPanel(this, stickerView, new JSONObject(FileUtils.readAsset(this, "stickers/stickers.json")), this,
                    (ImageView) stickerView.findViewById(R.id.iv_arrow_left),
                    (ImageView) stickerView.findViewById(R.id.iv_arrow_right), true);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A picked sticker lands on the face (or the middle of the photo); one picked before it stays
     * where it was put.
     */
    @Override
    public void onDrawableReady(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (sticker != null) {
            // The current toolBitmap, with the previous sticker on it, is baked into sourceBitmap.
            // renderSticker redraws from sourceBitmap and would otherwise erase that sticker.
            new Canvas(sourceBitmap).drawBitmap(toolBitmap, 0, 0, null);
        }
        sticker = BitmapHelper.drawableToBitmap(drawable);
        FaceResult face = FaceDataStore.getInstance().getFaceCount() > 0
                ? FaceDataStore.getInstance().getSelectedFaceResult() : null;
        if (face != null) {
            // The centre of the selected face's bounds, in bitmap pixels.
            stickerCenter.set(face.shape.bounds.exactCenterX(), face.shape.bounds.exactCenterY());
        } else {
            stickerCenter.set(sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        render(null);
    }

    @Override
    public void onHidden() {
    }

    private void renderSticker() {
        // Every render starts from sourceBitmap, so only the latest placement of the current
        // sticker is drawn.
        Canvas canvas = new Canvas(toolBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        if (sticker != null) {
            // With a size of 0.3 on a 1000×800 photo, the sticker's longer side gets 240 px. A
            // 400×200 sticker then scales by 0.6 to 240×120, centred on stickerCenter.
            float size = stickerSize * Math.min(toolBitmap.getWidth(), toolBitmap.getHeight());
            float scale = size / Math.max(sticker.getWidth(), sticker.getHeight());
            float halfW = sticker.getWidth() * scale / 2f;
            float halfH = sticker.getHeight() * scale / 2f;
            RectF dst = new RectF(stickerCenter.x - halfW, stickerCenter.y - halfH,
                    stickerCenter.x + halfW, stickerCenter.y + halfH);
            canvas.drawBitmap(sticker, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onStickerTouch(View view, MotionEvent event) {
        if (sticker == null) {
            return false;
        }
        // Touches arrive in bitmap pixels, so the sticker centre follows the finger on every
        // event. With no sticker, the touch is not consumed.
        stickerCenter.set(event.getX(), event.getY());
        render(null);
        return true;
    }

    // ---- landmark editing (FaceCallback tools) ----

    private void toggleLandmarks() {
        landmarkMode = !landmarkMode;
        if (landmarkMode) {
            // Points are copied only the first time, so edits survive toggling off and on and the
            // store's points stay unchanged.
            if (landmarks == null) {
                PointF[] points = FaceDataStore.getInstance().getSelectedFaceResult().shape.points;
                landmarks = new PointF[points.length];
                for (int i = 0; i < points.length; i++) {
                    landmarks[i] = new PointF(points[i].x, points[i].y);
                }
            }
            ((FaceCallback) tool).setTrackingEnabled(true);
            ((FaceCallback) tool).setLandmarks(landmarks);
            showLandmarks();
        } else {
            // Turning the editor off clears the dots but keeps the edited points, which the tool
            // already has.
            trailView.path.reset();
            trailView.setVisibility(View.INVISIBLE);
        }
        updateTouch();
    }

    /**
     * Dots on the trail view over the points of the tool's landmark group.
     */
    private void showLandmarks() {
        FaceDataStore.LandmarkType group = ((FaceCallback) tool).getLandmarkType();
        // Landmarks are in bitmap pixels; the image matrix maps them to view pixels, so the dots
        // sit on the photo at any zoom.
        Matrix matrix = photoCanvas.getImageMatrix();
        // A 4 dp radius, for example 12 px at density 3.
        float radius = 4 * getResources().getDisplayMetrics().density;
        trailView.path.reset();
        // Also bounded by landmarks.length, so a group end past the point count cannot overrun the
        // array.
        for (int i = group.start; i <= group.end && i < landmarks.length; i++) {
            float[] xy = {landmarks[i].x, landmarks[i].y};
            matrix.mapPoints(xy);
            trailView.path.addCircle(xy[0], xy[1], radius, Path.Direction.CW);
        }
        trailView.setTrailWidth((int) radius);
        trailView.setVisibility(View.VISIBLE);
        trailView.invalidate();
    }

    /**
     * Drags the landmark of the tool's group nearest to the finger; the tool gets the points on
     * release.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onLandmarkTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearest point of the group by straight-line distance. An empty group
                // leaves dragIndex at -1, and the gesture then does nothing.
                FaceDataStore.LandmarkType group = ((FaceCallback) tool).getLandmarkType();
                float best = Float.MAX_VALUE;
                dragIndex = -1;
                for (int i = group.start; i <= group.end && i < landmarks.length; i++) {
                    float d = (float) Math.hypot(landmarks[i].x - event.getX(), landmarks[i].y - event.getY());
                    if (d < best) {
                        best = d;
                        dragIndex = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    // Moves only redraw the dots; the tool receives the points once, on ACTION_UP,
                    // instead of reworking on every move.
                    landmarks[dragIndex].set(event.getX(), event.getY());
                    showLandmarks();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragIndex >= 0) {
                    landmarks[dragIndex].set(event.getX(), event.getY());
                    ((FaceCallback) tool).setLandmarks(landmarks);
                    showLandmarks();
                }
                dragIndex = -1;
                break;
        }
        // Returns true for every event, including ACTION_DOWN, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    // ---- apply / cancel ----

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer_ib_done:
                applyEdit();
                break;
            case R.id.footer_ib_cancel:
                cancelEdit();
                break;
            case R.id.btn_landmarks:
                toggleLandmarks();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancelEdit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tool != null) {
            // tool is null when onCreate closed the screen before creating it.
            tool.release();
        }
        // Clears the shared magnifier only if it is still this screen's view, so a newer screen's
        // view is not dropped.
        if (FaceDataStore.getInstance().faceView == findViewById(R.id.face_view)) {
            FaceDataStore.getInstance().faceView = null;
        }
    }

    public void applyEdit() {
        // Stores toolBitmap itself, which is the last bitmap render kept.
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
