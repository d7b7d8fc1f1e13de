/*
 * Wires a details-enhancing brush: its one constructor builds a DetailsFilter and hands it, with
 * the DETAILS_FILTER type and the caller's brush panel, hint, image and trail views, to
 * MaskBrushTool, which does all the work.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.DetailsFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.MaskBrushTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TrailView;

/**
 * Brush tool that applies DetailsFilter through MaskBrushTool under the DETAILS_FILTER tool type.
 * All behaviour comes from the superclass.
 */
public class DetailsTool extends MaskBrushTool {

    /**
     * The context, brush panel, hint text view, image view and trail view go to the superclass
     * unchanged.
     */
    public DetailsTool(Context context, Bitmap startBitmap,
                       BrushSizePanel brushSizePanel, TextView hint, TouchImageView image, TrailView trailView) {

        // Each DetailsTool gets its own new DetailsFilter, so no two instances share one filter
        // object.
        super(context, new DetailsFilter(), BeautyTool.DETAILS_FILTER, true, brushSizePanel, hint, image, trailView);
    }
}
