/*
 * Contract an editor image view fulfils, so screens can hand it a bitmap, an active ImageTool, a
 * touch listener and the panels and layouts it shows or hides with its tools. setImageBitmap and
 * invalidate match ImageView and View methods, so an ImageView subclass satisfies them by
 * inheritance.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.ImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.ToolbarPanel;

public interface EditorView {
    void setImageBitmap(Bitmap bitmap);

    void initTools();

    void showTools();

    void hideTools();

    void invalidate();

    void setTool(ImageTool imageTool);

    void setToolTouchListener(View.OnTouchListener touchListener);

    void setLockMovement(boolean lockMovement);

    void setFilterToolsBar(BrushSizePanel filterToolsPanel);

    void setDetailToolsBar(ToolbarPanel toolbarPanel);

    void setIntensityLayout(RelativeLayout intensityLayout);

    void setHorizontalSeekBarLayout(RelativeLayout horizontalSeekBarLayout);

    void setTabBar(ConstraintLayout tabBar);
}
