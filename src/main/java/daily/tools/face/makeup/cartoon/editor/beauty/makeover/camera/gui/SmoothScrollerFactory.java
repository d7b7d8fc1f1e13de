package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SmoothScrollerFactory {

    public static LinearSmoothScroller createSmoothScroller(Context context,
                                                            final LinearLayoutManager layoutManager) {
        return new LinearSmoothScroller(context) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                if(layoutManager!=null)
                    return layoutManager.computeScrollVectorForPosition(targetPosition);
                else return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }

}
