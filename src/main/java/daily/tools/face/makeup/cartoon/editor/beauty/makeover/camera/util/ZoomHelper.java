/*
 * Zooms a TouchImageView onto the selected face from FaceDataStore. zoomInOnFace measures how wide
 * the face bounds are relative to the view-fitted image, maps that share to a fraction of the
 * view's maximum zoom, and animates to that scale around the face center. getFaceRect supplies
 * that center by mapping face landmark points from bitmap pixels into view coordinates. Both
 * methods read FaceDataStore's face count, selected face result and current bitmap, so these must
 * describe the image the view shows.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;

import timber.log.Timber;

public class ZoomHelper {

    /**
     * Nothing happens when no face is stored, or the face rect cannot be built, or the face covers
     * more than 80 or less than 1 percent of the width. It also does nothing when the target scale
     * is not above 1, or the view already sits at exactly that scale.
     */
    public static void zoomInOnFace(TouchImageView userPhotoCanvas) {
        int faceCount = FaceDataStore.getInstance().getFaceCount();
        Timber.d("faceCount %s", faceCount);

        if (faceCount == 0) {
            Timber.d("no face -> no zoom in");
        } else {
            boolean isZoomed = userPhotoCanvas.isZoomed();
            Timber.d("userPhotoCanvas.isZoomed() %s", isZoomed);
            float zoomScale = userPhotoCanvas.getCurrentZoom();
            Timber.d("userPhotoCanvas.getCurrentZoom() %s", zoomScale);
            Timber.d("FaceDataStore.getInstance().lastScale %s",
                    FaceDataStore.getInstance().lastScale);

            float maxZoom = userPhotoCanvas.getMaxZoom();
            FaceResult result = FaceDataStore.getInstance().getSelectedFaceResult();
            Rect rect = result.shape.bounds;
            // The landmark array needs at least 31 points here and at least 34 in getFaceRect;
            // otherwise indexing throws ArrayIndexOutOfBoundsException.
            PointF nosePoint = result.shape.points[30];
            float imageWidth = userPhotoCanvas.getMatchViewWidth();
            float imageHeight = userPhotoCanvas.getMatchViewHeight();
            int viewWidth = userPhotoCanvas.getViewWidth();
            int viewHeight = userPhotoCanvas.getViewHeight();
            int drawableWidth = userPhotoCanvas.getDrawableWidth();
            int drawableHeight = userPhotoCanvas.getDrawableHeight();

            Timber.d("userPhotoCanvas.getMatchViewWidth() %s", imageWidth);
            Timber.d("userPhotoCanvas.getMatchViewHeight() %s", imageHeight);
            Timber.d("userPhotoCanvas.getDrawableWidth() %s", drawableWidth);
            Timber.d("userPhotoCanvas.getDrawableHeight() %s", drawableHeight);
            Timber.d("userPhotoCanvas.getViewWidth() %s", viewWidth);
            Timber.d("userPhotoCanvas.getViewHeight() %s", viewHeight);

            // Gives the face's share of the fitted image width, truncated to a whole percent. For
            // example, bounds 300 px wide on an image fitted to 1000 px give 0.3, and so 30.
            int rectWidth = rect.width();
            float widthPortionOfImage = rectWidth / imageWidth;
            float percentage = 100 * widthPortionOfImage;
            int faceWidthPercent = (int) percentage;
            float leftOffset = 0.5f * (viewWidth - drawableWidth);
            float topOffset = 0.5f * (viewHeight - drawableHeight);

            Point centerPoint = new Point(rect.centerX(), rect.centerY());
            PointF focusPoint = new PointF(nosePoint.x, nosePoint.y);
            focusPoint.offset(leftOffset, topOffset);

            // The face rect is needed only for its center. A null rect ends the method without
            // zooming.
            RectF faceRect = getFaceRect(userPhotoCanvas);
            if (faceRect == null) {
                return;
            }

            PointF faceCenter = new PointF(faceRect.centerX(), faceRect.centerY());
            // The zoom focus is the face center as a fraction of the view size. For example, a
            // center at (540, 700) in a 1080x1400 view gives (0.5, 0.5).
            PointF pointFraction = new PointF(faceRect.centerX() / viewWidth, faceRect.centerY() / viewHeight);
            float proportionMax = -1;

            // Smaller faces get a larger share of the maximum zoom. Each band has an exclusive
            // lower bound and an inclusive upper bound, and anything outside 1 to 80 keeps -1.
            if (70 < faceWidthPercent && faceWidthPercent <= 80) {
                proportionMax = 0.18f;
            } else if (50 < faceWidthPercent && faceWidthPercent <= 70) {
                proportionMax = 0.20f;
            } else if (20 < faceWidthPercent && faceWidthPercent <= 50) {
                proportionMax = 0.40f;
            } else if (10 < faceWidthPercent && faceWidthPercent <= 20) {
                proportionMax = 0.60f;
            } else if (0 < faceWidthPercent && faceWidthPercent <= 10) {
                proportionMax = 0.80f;
            }

            double coefficient2 = -0.00857;
            double coefficient1 = 0.83022;
            double regressionYHat = coefficient2 * faceWidthPercent + coefficient1;

            Timber.d("rectWidth=%s, imageWidth=%s, rectWidth / imageWidth = %s", rectWidth, imageWidth,
                    widthPortionOfImage);
            Timber.d("faceWidth divide by imageWidth %s%%", faceWidthPercent);
            Timber.d("centerPoint %s", centerPoint);
            Timber.d("nosePosition %s", nosePoint);
            Timber.d("leftOffset %s, topOffset %s", leftOffset, topOffset);
            Timber.d("focusPoint %s", focusPoint);
            Timber.d("faceCenter %s", faceCenter);
            Timber.d("pointFraction %s", pointFraction);
            Timber.d("proportionMax %s", proportionMax);
            Timber.d("Regression ŷ=%s", regressionYHat);

            // Worked case: 30 percent falls in the 0.40 band, so a maximum zoom of 5 gives a
            // target of 2.0. In the -1 case the product is negative, which the checks below
            // reject.
            float pendingScale = maxZoom * proportionMax;

            if (pendingScale == zoomScale) {
                Timber.d("no need to zoom, already scaled to: %sx", pendingScale);
            } else if (proportionMax == -1) {
                int faceWidthPercentMax = 80;
                Timber.d("no need to zoom, faceWidth is greater than %s%% imageWidth: (%s)",
                        faceWidthPercentMax, faceWidthPercent);
            } else if (pendingScale <= 1) {
                Timber.d("no need to zoom, pending scale is less than or equals to one (%s)", pendingScale);
            } else {
                Timber.d("scaling by: %sx", pendingScale);

                // When the animation finishes, the callback runs saveZoomScale on the view and
                // logs FaceDataStore.lastScale next to the target.
                userPhotoCanvas.setZoomAnimated(pendingScale, pointFraction.x, pointFraction.y, () -> {
                    userPhotoCanvas.saveZoomScale();
                    Timber.d("FaceDataStore.getInstance().lastScale: %s, scale: %s",
                            FaceDataStore.getInstance().lastScale, pendingScale);
                });
            }
        }
    }

    /**
     * Returns null when no face is stored or FaceDataStore holds no current bitmap. Otherwise it
     * returns a view-space rectangle whose sides come from four landmark coordinates of the
     * selected face.
     */
    public static RectF getFaceRect(TouchImageView touchImageView) {
        RectF faceRectF = null;
        int numFaces = FaceDataStore.getInstance().getFaceCount();
        Timber.d("faceCount %s", numFaces);

        if (numFaces == 0) {
            Timber.d("no face -> no zoom in");
        } else {
            FaceResult faceResult = FaceDataStore.getInstance().getSelectedFaceResult();
            faceRectF = new RectF();

            // View 사이즈
            int viewWidth = touchImageView.getWidth();
            int viewHeight = touchImageView.getHeight();
            // The image is fitted into the top 85 percent of the view's height, not the full
            // height.
            int adjustedHeight85 = (int) (viewHeight * 0.85f);

            // 이미지의 실제 사이즈
            Bitmap currentBitmap = FaceDataStore.getInstance().getCurrentBitmap();
            if (currentBitmap == null) {
                return null;
            }
            int width = currentBitmap.getWidth();
            int height = currentBitmap.getHeight();

            // 이미지 스케일 및 여백 계산
            float scaleXFit = (float) viewWidth / width;
            float scaleYFit = (float) adjustedHeight85 / height;
            // Example of the fit: a 1080x2000 view gives 1700 px of usable height. A 2000x2000
            // bitmap then scales by min(0.54, 0.85) = 0.54, so offsetX is 0 and offsetY is (1700 -
            // 1080) / 2 = 310.
            float scaleFit = Math.min(scaleXFit, scaleYFit);

            float offsetX = (viewWidth - width * scaleFit) / 2f;
            float offsetY = (adjustedHeight85 - height * scaleFit) / 2f;

            PointF[] points = faceResult.shape.points;

            // Landmarks 2 and 14 supply the horizontal extent, and 33 and 8 the vertical one. The
            // values are used as read, without sorting.
            float left = points[2].x;
            float right = points[14].x;
            float top = points[33].y;
            float bottom = points[8].y;

            // The rect is built first in bitmap pixels, then each edge is scaled and shifted into
            // view coordinates. With the numbers above, a bitmap x of 1000 becomes 540 and a
            // bitmap y of 1000 becomes 850.
            faceRectF.set(left, top, right, bottom);

            // 화면 좌표계로 변환
            faceRectF = new RectF(
                    faceRectF.left * scaleFit + offsetX,
                    faceRectF.top * scaleFit + offsetY,
                    faceRectF.right * scaleFit + offsetX,
                    faceRectF.bottom * scaleFit + offsetY
            );
        }

        return faceRectF;
    }
}
