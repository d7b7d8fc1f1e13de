/*
 * Holds the editing session's bitmaps and face-detection results in one shared instance so
 * different screens can read and change them. Each bitmap setter keeps its own mutable copy and
 * recycles the copy it replaces, and recycleBitmaps releases all three bitmaps at once.
 * setFaceResults stores copies of the detected faces, and the selected face index then drives
 * getSelectedFaceResult, computeFaceArea and isLandmarkInBounds. faceResults stays null until
 * setFaceResults gets a positive count, so getFaceResult and setFaceResult need that call first.
 * The many public flags and touch or scale fields are read and written directly by callers.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.billing.PurchaseHandler;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.NamedCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.LoadingDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.HorSquareImageView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

public class FaceDataStore {

    /**
     * Created eagerly when the class loads; getInstance returns this same object on every call.
     */
    private static FaceDataStore g_oInstance = new FaceDataStore();

    public Bitmap currentBitmap;
    public Bitmap sourceBitmap;
    public Bitmap backupBitmap;
    private FaceResult[] faceResults;
    /**
     * -1 until a count is stored; setFaceResults records the count even when it is zero or
     * negative.
     */
    private int faceCount = -1;
    public HorSquareImageView faceView;
    public PurchaseHandler panel;
    /**
     * -1 means no face is chosen, and getSelectedFaceResult returns null for any negative value.
     */
    private int selectedFace = -1;

    public LoadingDialog loadingDialog;

    public int loadingTopOffset;
    public boolean selected;
    public boolean dirty;
    public boolean saved;
    public int rotationDegrees = 0;
    public boolean ready;

    private int faceAngle = -1;
    public boolean mirrored = false;
    private boolean detected = false;
    private boolean loaded = false;
    private String label;


    public PointF lastPoint = new PointF(-1, -1);

    public float lastScale = -1;

    public Pair<Float, PointF> scaleAndPoint = new Pair<>((float)-1, new PointF(-1, -1));

    public boolean visible = true;

    public PointF touchPoint = new PointF(-1, -1);
    public float rotateAngle = -1;

    public PointF centerPoint = new PointF(-1,-1);
    public boolean flipped = false;

    /**
     * Its length of seven equals the number of LandmarkType constants.
     */
    public boolean[] landTypeFlags = new boolean[7];
    public boolean tutorialSkipped = false;

    private NamedCallback pendingFilter = null;

    /**
     * Inclusive index ranges into a face shape's points array; LAND_ALL spans 0 to 67, so
     * LAND_PUPIL (68 to 69) lies outside it. isLandmarkInBounds uses literal ranges equal to these
     * rather than reading start and end.
     */
    public enum LandmarkType {
        LAND_ALL(0, 67),
        LAND_OUTLINE(0, 16),
        LAND_EYEBROW(17, 26),
        LAND_NOSE(27, 35),
        LAND_EYE(36, 47),
        LAND_LIP(48, 67),
        LAND_PUPIL(68, 69);

        public final int start;
        public final int end;
        LandmarkType(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public FaceDataStore() {
    }

    public static FaceDataStore getInstance() {
        return g_oInstance;
    }

    /**
     * The results array must hold at least count entries. Each one is filled through copyFrom into
     * a new FaceResult instead of keeping the caller's references. A count of zero or less leaves
     * any earlier faceResults array in place.
     */
    public void setFaceResults(FaceResult[] results, int count) {
        this.faceCount = count;
        if (count <= 0) {
            ErrorLogger.warn("faceCnt %s", count);
            return;
        }
        // keep independent copies of the detected faces
        this.faceResults = new FaceResult[count];
        for (int i = 0; i < count; i++) {
            this.faceResults[i] = new FaceResult();
            this.faceResults[i].copyFrom(results[i]);
        }
    }

    public Bitmap getCurrentBitmap() {
        return this.currentBitmap;
    }

    public int getSelectedFace() {
        return this.selectedFace;
    }

    public int getFaceAngle() {
        return this.faceAngle;
    }

    public boolean isDetected() {
        return this.detected;
    }


    public FaceResult[] getFaceResults() {
        return this.faceResults;
    }

    /**
     * The index is not range-checked, so selectedFace must be below the stored face count.
     */
    public FaceResult getSelectedFaceResult() {
        if (this.selectedFace < 0) return null;
        return this.getFaceResult(this.selectedFace);
    }

    /**
     * Treats the face as an ellipse and returns its area as a fraction of the bitmap area, or 0
     * with no selected face or no bitmap. Width runs between the x of points 2 and 14, and height
     * is twice the gap between points 8 and 29, because bottom mirrors point 8 about point 29.
     * Example: x values 100 and 300 give halfWidth 100; y values 400 and 250 give bottom 100 and
     * halfHeight 150; π·100·150 ≈ 47124, which is about 0.047 of a 1000×1000 bitmap.
     */
    public float computeFaceArea() {
        FaceResult faceResult = this.getSelectedFaceResult();
        if (faceResult == null) return 0;

        Bitmap bitmap = FaceDataStore.getInstance().getCurrentBitmap();
        if (bitmap == null) return 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float left = faceResult.shape.points[2].x;
        float right = faceResult.shape.points[14].x;
        float top = faceResult.shape.points[8].y;
        float bottom = faceResult.shape.points[29].y
                - (faceResult.shape.points[8].y - faceResult.shape.points[29].y);
        float halfWidth = Math.abs(right - left) / 2.0f;
        float halfHeight = Math.abs(top - bottom) / 2.0f;

        float area = halfWidth * (float) Math.PI * halfHeight;
        return area / (width *height);
    }

    public int getLoadingTopOffset() {
        return this.loadingTopOffset;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public NamedCallback getPendingFilter() {
        return this.pendingFilter;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    public Bitmap getSourceBitmap() {
        return this.sourceBitmap;
    }


    /**
     * Logs on every call.
     */
    public int getFaceCount() {
        ErrorLogger.log("getnFace g_nFace %s", this.faceCount);
        return this.faceCount;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public void setLoadingTopOffset(int value) {
        this.loadingTopOffset = value;
    }

    public void setFaceCount(int value) {
        this.faceCount = value;
    }


    /**
     * Null or recycled input is ignored and the old backup is kept. Otherwise the old backup is
     * recycled before copying, so if the copy throws, the field ends up null. The copy is mutable
     * and separate from the caller's bitmap.
     */
    public void setBackupBitmap(Bitmap value) {
        if (value == null || value.isRecycled())
            return;

        if (this.backupBitmap != null) {
            this.backupBitmap.recycle();
            this.backupBitmap = null;
        }
        try {
            this.backupBitmap = value.copy(value.getConfig(), true);
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logException(e);
        }  catch(final Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Follows the same recycle-then-copy rule as setBackupBitmap, applied to the source image.
     */
    public void setSourceBitmap(Bitmap value) {
        if (value == null || value.isRecycled())
            return;

        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        try {
            this.sourceBitmap = value.copy(value.getConfig(), true);
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logException(e);
        }  catch(final Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Copies into the existing slot, so index must be below the count last passed to
     * setFaceResults.
     */
    public void setFaceResult(FaceResult value, int index) {
        this.faceResults[index].copyFrom(value);
    }

    public FaceResult getFaceResult(int index) {
        return this.faceResults[index];
    }


    public void setSelectedFace(int value) {
        this.selectedFace = value;
    }

    public void setDetected(boolean value) {
        this.detected = value;
    }

    /**
     * Checks that every point of the chosen group lies inside the image. Width and height are
     * swapped when rotationDegrees divided by 90 is odd: 90 gives 1 and 270 gives 3, so both swap,
     * while 180 gives 2 and does not.
     */
    public boolean isLandmarkInBounds(LandmarkType landType) {
        if (this.currentBitmap == null) return false;
        int width = this.currentBitmap.getWidth();
        int height = this.currentBitmap.getHeight();
        if (((this.rotationDegrees / 90) % 2) == 1) {
            width = this.currentBitmap.getHeight();
            height = this.currentBitmap.getWidth();
        }

        // With no faces (count 0 or still -1), the answer is true, but only once a bitmap exists.
        if (faceCount < 1) return true;

        FaceResult faceRes = this.getSelectedFaceResult();
        if (faceRes == null) return false;

        ErrorLogger.log("switch landType %s", landType);
        switch (landType) {
            case LAND_OUTLINE:
                return isPointRangeInBounds(width, height, faceRes, 0, 16);
            case LAND_EYEBROW:
                return isPointRangeInBounds(width, height, faceRes, 17, 26);
            case LAND_NOSE:
                // The nose also requires points 39 and 42, which fall inside the LAND_EYE range.
                if (!isPointRangeInBounds(width, height, faceRes, 27, 35)) {
                    return false;
                }
                if (isPointOutOfBounds(width, height, faceRes, 39)) {
                    return false;
                }
                if (isPointOutOfBounds(width, height, faceRes, 42)) {
                    return false;
                }
                return true;
            case LAND_EYE:
                return isPointRangeInBounds(width, height, faceRes, 36, 47);
            case LAND_LIP:
                return isPointRangeInBounds(width, height, faceRes, 48, 67);
            // LAND_ALL and LAND_PUPIL fall through to false.
            case LAND_ALL:
            case LAND_PUPIL:
            default:
                break;
        }
        return false;
    }

    public String getLabel() {
        return this.label;
    }

    public void setFaceAngle(int value) {
        this.faceAngle = value;
    }

    /**
     * Coordinates exactly at 0, width or height count as inside.
     */
    private boolean isPointOutOfBounds(int width, int height, FaceResult faceRes, int index) {
        return faceRes.shape.points[index].x < 0 || faceRes.shape.points[index].y < 0
                || faceRes.shape.points[index].x > width || faceRes.shape.points[index].y > height;
    }

    private boolean isPointRangeInBounds(int width, int height, FaceResult faceRes, int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i++) {
            if (isPointOutOfBounds(width, height, faceRes, i))
                return false;
        }
        return true;
    }

    /**
     * If the argument is the current bitmap itself, it is not recycled. The field is simply
     * replaced by a copy, so on a failed copy it keeps the old bitmap; with a different argument
     * it ends up null.
     */
    @SuppressLint("NewApi")
    public void setCurrentBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        ErrorLogger.log("bitmap %s, g_bmpCurrent %s , bitmap == g_bmpCurrent? %s", bitmap, this.currentBitmap, bitmap == this.currentBitmap);
        if (this.currentBitmap != null && this.currentBitmap != bitmap) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
        }

        try {
            this.currentBitmap = bitmap.copy(bitmap.getConfig(), true);
        } catch (final IllegalStateException | NullPointerException | OutOfMemoryError e) {
            ErrorLogger.logException(e);
        }
    }



    /**
     * Bitmaps that are already recycled are skipped, and all three fields are then cleared so the
     * getters return null.
     */
    public void recycleBitmaps() {
        if (this.currentBitmap != null && !this.currentBitmap.isRecycled()) {
            this.currentBitmap.recycle();
        }
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
        }
        if (this.backupBitmap != null && !this.backupBitmap.isRecycled()) {
            this.backupBitmap.recycle();
        }

        this.currentBitmap = null;
        this.sourceBitmap = null;
        this.backupBitmap = null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPendingFilter(NamedCallback value) {
        this.pendingFilter = value;
    }


}
