/*
 * Image view forced into a square whose side is its measured width.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HorSquareImageView extends AppCompatImageView {
    public HorSquareImageView(Context context) {
        super(context);
    }

    public HorSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement runs first so getMeasuredWidth is valid, and then the height is
        // replaced. Example: measured 300 by 180 becomes 300 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        setMeasuredDimension(width, width);
    }
}
