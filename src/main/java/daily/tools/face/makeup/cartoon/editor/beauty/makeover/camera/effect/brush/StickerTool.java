/*
 * Registers a tool of type BeautyTool.STICKER that does no image work of its own: every override
 * is empty or returns null.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;

import org.opencv.core.Mat;

public class StickerTool extends OpenCvImageTool
{
	/**
	 * The context and panel are not stored; only the tool type is set before the empty reset.
	 */
	public StickerTool(final Context context, BrushSizePanel control) {
		toolType = BeautyTool.STICKER;
		reset();
    }

	@Override
	public void reset()
	{

	}

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
		
    }

	@Override
	public Bitmap process(Bitmap destBitmap)
	{
		return null;
	}

	/**
	 * Returning null means no output matrix is produced for any area.
	 */
	@Override
	public Mat processMat(Mat source, Mat dest, org.opencv.core.Rect area)
	{
		return null;
	}

	@Override
	public Rect getBounds()
	{
		return null;
	}
}
