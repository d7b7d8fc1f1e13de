/*
 * Draws a face picker in two layers: first the shared current bitmap from FaceDataStore,
 * letterboxed into the upper band, then one oval and number for each face rect. setFaceRectList
 * must run before any face appears, because it stores the rects and also builds the
 * position-to-index map that onDraw walks. Until it runs, only the photo is drawn.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the current photo fitted into the top 85% of the view, as FaceSelectActivity places the
 * face rects, with an oval round each face and its number above it. Faces are numbered from left
 * to right; getFaceRectListSortingMap maps that number - 1 (the "Face N" tab position) to the
 * face's index in the list given.
 */
public class FaceSelectView extends View {

    private static final float FIT_HEIGHT = 0.85f;

    private final Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private ArrayList<RectF> faceRects = new ArrayList<>();
    private final SparseIntArray sortingMap = new SparseIntArray();

    public FaceSelectView(Context context) {
        this(context, null);
    }

    public FaceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(3 * density);
        ovalPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    public void setFaceRectList(ArrayList<RectF> faceRects) {
        // The caller's list is kept by reference, not copied. The map is built only here, so later
        // changes to that list are never re-sorted.
        this.faceRects = faceRects;
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < faceRects.size(); i++) {
            order.add(i);
        }
        // Sorts list indices by each rect's left edge. Example: lefts 300, 50, 180 give the order
        // 1, 2, 0, so position 0 ("Face 1") maps to index 1. Collections.sort is stable, so rects
        // with equal left edges keep their list order.
        Collections.sort(order, (a, b) -> Float.compare(faceRects.get(a).left, faceRects.get(b).left));
        sortingMap.clear();
        for (int position = 0; position < order.size(); position++) {
            sortingMap.put(position, order.get(position));
        }
        invalidate();
    }

    public SparseIntArray getFaceRectListSortingMap() {
        return sortingMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        // Drawing a recycled bitmap throws, so such a bitmap is skipped and only the ovals are
        // drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            float fitHeight = getHeight() * FIT_HEIGHT;
            // The scale is the smaller of the two fits. Example: a 1080x1920 view gives a 1632
            // band, and a 1000x2000 bitmap scales by min(1.08, 0.816) = 0.816 to 816x1632, with dx
            // = 132 and dy = 0.
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), fitHeight / bitmap.getHeight());
            float dx = (getWidth() - scale * bitmap.getWidth()) / 2;
            float dy = (fitHeight - scale * bitmap.getHeight()) / 2;
            imageRect.set(dx, dy, dx + scale * bitmap.getWidth(), dy + scale * bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        }
        for (int position = 0; position < sortingMap.size(); position++) {
            // Face rects are drawn as given, in view pixels. imageRect is not applied to them.
            RectF face = faceRects.get(sortingMap.get(position));
            canvas.drawOval(face, ovalPaint);
            // The number's baseline sits a third of the text size above the oval's top, centred on
            // the face.
            canvas.drawText(String.valueOf(position + 1), face.centerX(), face.top - textPaint.getTextSize() / 3, textPaint);
        }
    }
}
