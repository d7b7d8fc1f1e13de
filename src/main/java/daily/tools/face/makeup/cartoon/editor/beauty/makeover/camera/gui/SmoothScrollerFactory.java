package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.h_2;

public class SmoothScrollerFactory {

    public static h_2 createSmoothScroller(Context linearSmoothScrollerListener,
                                                            final LinearLayoutManager layoutManager) {
        return new h_2(linearSmoothScrollerListener) {

            @Override
            public PointF a(int targetPosition) {
                if(layoutManager!=null)
                    return layoutManager.computeScrollVectorForPosition(targetPosition);
                else return super.a(targetPosition);
            }

            @Override
            protected int i() {
                return -1;
            }

            @Override
            protected int j() {
                return -1;
            }
        };
    }

}
