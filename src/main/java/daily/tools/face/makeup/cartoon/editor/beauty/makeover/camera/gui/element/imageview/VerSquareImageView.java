/*
 * Image view forced into a square whose side is its measured height.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class VerSquareImageView extends AppCompatImageView {
    public VerSquareImageView(Context context) {
        super(context);
    }

    public VerSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement runs first so getMeasuredHeight is valid, and then the width is
        // replaced. Example: measured 300 by 180 becomes 180 by 180.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();

        setMeasuredDimension(height, height);
    }
}
