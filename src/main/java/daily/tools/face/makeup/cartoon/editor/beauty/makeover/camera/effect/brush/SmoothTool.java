/*
 * A smoothing brush that adds nothing to MaskBrushTool beyond binding a SmoothFilter and the
 * SMOOTH tool type to it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.MaskBrushTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.SmoothFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TrailView;

public class SmoothTool extends MaskBrushTool {
	
	public SmoothTool(final Context context, BrushSizePanel control, TextView seekLabel, final TouchImageView imageView, TrailView trailView) {
		// Every view argument passes straight through to MaskBrushTool together with a literal
		// true, whose meaning that superclass defines.
		super(context, new SmoothFilter(), BeautyTool.SMOOTH, true, control, seekLabel, imageView, trailView);
	}
}
