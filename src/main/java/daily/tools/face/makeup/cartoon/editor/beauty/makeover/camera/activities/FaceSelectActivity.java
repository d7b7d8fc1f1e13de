/*
 * Lets the user pick one face from the store's current bitmap by tapping it or by choosing a
 * numbered tab. Once layout is done, each face's landmark points become a rect, which is mirrored
 * and rotated to match how the image is shown, scaled into the view, and kept only if it lies
 * fully inside. faceRects and faceIndexes are filled together, so a rect's list position maps back
 * to the store's face index. A hit on an oval or a tab click passes that index to setSelectedFace,
 * sets RESULT_OK and finishes.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.TabAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.FaceSelectView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AnimationUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.OvalUtils;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity where face can be selected
 */
public class FaceSelectActivity extends BaseActivity {

    /**
     * View showing the detected faces
     */
    private FaceSelectView faceSelectView;

    /**
     * List of Face Rects computed from face points
     */
    private ArrayList<RectF> faceRects;

    /**
     * FaceDataStore face index of each rect in faceRects. Faces outside the view get no rect, so a
     * list position is not a face index.
     */
    private ArrayList<Integer> faceIndexes = new ArrayList<>();

    /**
     * Rotates the rect inside an image of the given size by the given angle
     */
    RectF rotateRect(RectF boundRect, int imgWidth, int imgHeight, int rotation) {
        // The rect starts as a copy, so any rotation other than 90, 180 or 270 (including 0)
        // returns the input unchanged.
        RectF result = new RectF();
        result.set(boundRect);
        if (rotation == 90) {
            // Maps a rect to 90 degrees of rotation. The passed height is the already swapped one:
            // for a 720x1280 bitmap it is 720, and (10,20,110,220) becomes (500,10,700,110).
            result.set(imgHeight - boundRect.bottom,
                    boundRect.left,
                    imgHeight - boundRect.top,
                    boundRect.right);
        } else if (rotation == 180) {
            // Reflects the rect across both axes, so for a 720x1280 image (10,20,110,220) becomes
            // (610,1060,710,1260).
            result.set(imgWidth - boundRect.right,
                    imgHeight - boundRect.bottom,
                    imgWidth - boundRect.left,
                    imgHeight - boundRect.top);
        } else if (rotation == 270) {
            // For 270 the rect's top and bottom become the new left and right, and the x range is
            // flipped against the width.
            result.set(boundRect.top, imgWidth - boundRect.right,
                    boundRect.bottom, imgWidth - boundRect.left);
        }
        return result;
    }

    /**
     * Mirror'ing the faceRect
     */
    RectF mirrorRect(RectF boundRect, int imgWidth, int imgHeight) {
        int width;
        // Holds for 90 and 270, where the shown image's width is the bitmap's height, so the
        // reflection uses that span.
        if ((FaceDataStore.getInstance().rotationDegrees / 90) % 2 == 1) {
            width = imgHeight;
        } else {
            width = imgWidth;
        }
        // Horizontal reflection only: with width 720, left 100 and right 300 become 420 and 620,
        // while top and bottom are kept.
        RectF result = new RectF();
        result.set(width - boundRect.right, boundRect.top,
                width - boundRect.left, boundRect.bottom);
        return result;
    }

    /**
     * Compute all the faceRects from faceList
     */
    private ArrayList<RectF> computeFaceRects() {
        // Faces the store reports but whose rect falls outside the view are dropped, so the result
        // can be shorter than faceCount.
        int faceCount = FaceDataStore.getInstance().getFaceCount();
        ArrayList<RectF> faceRectList = new ArrayList<>();
        ArrayList<Integer> indexes = new ArrayList<>();

        for (int i = 0; i < faceCount; i++) {
            boolean mirrored = FaceDataStore.getInstance().mirrored;
            int rotation = FaceDataStore.getInstance().rotationDegrees;
            RectF bounds = new RectF();
            // Width and height are read in a posted runnable; before layout they are 0 and every
            // rect would fail the bounds test.
            int imgWidth = faceSelectView.getWidth();
            // Only 85% of the view height is used as the image area.
            int imgHeight = (int) (faceSelectView.getHeight() * 0.85f);
            int bitmapWidth = FaceDataStore.getInstance().getCurrentBitmap().getWidth();
            int bitmapHeight = FaceDataStore.getInstance().getCurrentBitmap().getHeight();
            // Fit-and-center scale. For a 1080x1600 view (image area 1360) and a 720x1280 bitmap,
            // scale is min(1.5, 1.0625) = 1.0625, dx = 157.5 and dy = 0. The scale uses the bitmap
            // size as read here, before the swap below.
            float scale = Math.min((float) imgWidth / bitmapWidth, (float) imgHeight / bitmapHeight);
            float dx = (imgWidth - scale * bitmapWidth) / 2;
            float dy = (imgHeight - scale * bitmapHeight) / 2;

            //Convert the bounds from face points in faceList
            float left = FaceDataStore.getInstance().getFaceResult(i).shape.points[2].x;
            float right = FaceDataStore.getInstance().getFaceResult(i).shape.points[14].x;
            float top = FaceDataStore.getInstance().getFaceResult(i).shape.points[8].y;

            // Mirrors point 8's y about point 29's y: with 300 and 200 this gives 100.
            float bottom = FaceDataStore.getInstance().getFaceResult(i).shape.points[29].y -
                    (FaceDataStore.getInstance().getFaceResult(i).shape.points[8].y - FaceDataStore.getInstance().getFaceResult(i).shape.points[29].y);
            // RectF.set takes (left, top, right, bottom), so the value named bottom becomes the
            // top edge and point 8's y becomes the bottom; in the example the rect spans y 100 to
            // 300.
            bounds.set(left, bottom, right, top);

            //If mirrored
            if (mirrored) {
                // Mirroring runs before rotation and uses the unswapped bitmap size.
                bounds = mirrorRect(bounds, bitmapWidth, bitmapHeight);
            }

            //If rotated
            if ((rotation / 90) % 2 == 1) {
                // For 90 and 270 the dimensions are swapped so rotateRect flips against the shown
                // image's extents.
                bitmapWidth = FaceDataStore.getInstance().getCurrentBitmap().getHeight();
                bitmapHeight = FaceDataStore.getInstance().getCurrentBitmap().getWidth();
            }
            bounds = rotateRect(bounds, bitmapWidth, bitmapHeight, rotation);

            //Scale the bounds
            bounds.set(bounds.left * scale + dx, bounds.top * scale + dy,
                    bounds.right * scale + dx, bounds.bottom * scale + dy);

            //Check if it is inside the bounds
            if (isRectInBounds(bounds, imgWidth, imgHeight)) {
                // The rect and its store index are added together, which keeps the two lists
                // aligned by position.
                faceRectList.add(bounds);
                indexes.add(i);
            }
        }
        // Both posted runnables call this method, and the later call replaces faceIndexes; with
        // the same view size and store data both calls give the same lists.
        faceIndexes = indexes;
        return faceRectList;
    }

    /**
     * @return true if the rect lies fully inside the imgWidth/imgHeight boundaries.
     * Else return false.
     */
    boolean isRectInBounds(RectF rect, int imgWidth, int imgHeight) {
        // Left and top may touch 0, but right and bottom must be strictly below the width and
        // height, so a rect reaching the exact edge is rejected.
        if (rect.left < 0) return false;
        if (rect.right >= imgWidth) return false;
        if (rect.top < 0) return false;
        if (rect.bottom >= imgHeight) return false;

        return true;
    }

    /**
     * Blink the face select view
     */
    private void blinkFaceSelectView() {
        // The view stays disabled for the 800 ms blink and is re-enabled in the end action, so
        // taps during the blink are not taken as a selection.
        faceSelectView.setEnabled(false);
        AnimationUtils blinkAnimation = new AnimationUtils(faceSelectView, AnimationUtils.BLINK);
        blinkAnimation.setDuration(800);
        blinkAnimation.setOnEndAction(() -> faceSelectView.setEnabled(true));
        blinkAnimation.start();
    }

    @Override
    public void onBackPressed() {
        //Back only works when no face was found
        if (faceRects.size() == 0) {
            // Back only works while faceRects is empty; once any face rect exists, the user has to
            // pick one.
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0, 0 turns off the transition animation when the activity pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_select);

        //Check if currentBitmap is valid
        if (FaceDataStore.getInstance().getCurrentBitmap() == null ||
                FaceDataStore.getInstance().getCurrentBitmap().isRecycled()) {
            finish();
            return;
        }

        // Starts empty so onBackPressed works until the posted computation fills the list.
        faceRects = new ArrayList<>();

        HorizontalRecyclerView faceNumsRecycler = findViewById(R.id.hrv_tabs);
        faceSelectView = findViewById(R.id.fsv_face_select);
        LinearLayout instructionsParent = FaceSelectActivity.this.findViewById(R.id.select_face_instruction);

        //Listen for instructionsParent click, so that user can see animation again
        instructionsParent.setOnClickListener(v -> blinkFaceSelectView());

        //Run after layout
        faceNumsRecycler.post(() -> {
            //Initialize faceRects
            faceRects = computeFaceRects();

            //Update faceSelectView
            faceSelectView.setFaceRectList(faceRects);

            // The blink is started from this runnable and also from the faceSelectView runnable,
            // and each call restarts the view's animation.
            this.blinkFaceSelectView();

            //Recycler item click
            String[] texts = new String[faceRects.size()];
            // Tabs are labelled "Face 1" to "Face n" in the order of faceRects.
            for (int i = 0; i < faceRects.size(); i++) {
                texts[i] = "Face " + (i + 1);
            }
            ArrayList<String> contents = new ArrayList<>(Arrays.asList(texts));
            TabAdapter tabAdapter = new TabAdapter(this, contents, (pos, content, autoSelect) -> {
                ErrorLogger.log( content + " pos: " + pos );
                // The tab position goes through the view's sorting map to a faceRects position,
                // then through faceIndexes to a store index. For example, tab 0 mapped to 2
                // selects faceIndexes.get(2); a key missing from the map yields 0.
                SparseIntArray faceRectListSortingMap = faceSelectView.getFaceRectListSortingMap();
                ActivityHelper.reportSelection(this, content);
                // Selecting, setting RESULT_OK and finishing all happen in one click, so the
                // caller sees the chosen face as soon as it resumes.
                FaceDataStore.getInstance().setSelectedFace(faceIndexes.get(faceRectListSortingMap.get(pos)));
                setResult(RESULT_OK);
                finish();
                ErrorLogger.log("face number pos %s", faceRectListSortingMap.get(pos));
                return true;
            });
            faceNumsRecycler.setAdapter(tabAdapter);
        });

        //Wait till end of layout measure phase so that getWidth and getHeight will give correct values!
        faceSelectView.post(() -> {
            //Initialize faceRects
            faceRects = computeFaceRects();

            //Update faceSelectView
            faceSelectView.setFaceRectList(faceRects);

            blinkFaceSelectView();
        });

        faceSelectView.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN is checked, so a selection fires on touch-down without waiting for
            // release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ErrorLogger.log("m_fsvFaceSelect ACTION_DOWN");
                // Rects are tested in list order, and the first oval containing the point wins,
                // even if later ovals overlap it.
                for (int j = 0; j < faceRects.size(); j++) {
                    RectF faceRect = faceRects.get(j);
                    // The hit test uses the oval inside the rect rather than the whole rect, so
                    // corners of a face rect do not count.
                    if (OvalUtils.isPointInOval(new PointF(event.getX(), event.getY()),  faceRect)) {
                        FaceDataStore.getInstance().setSelectedFace(faceIndexes.get(j));
                        setResult(RESULT_OK);
                        finish();
                        ErrorLogger.log("isPointInOval - true - face number %s", j);
                        return true;
                    } else {
                        ErrorLogger.log("isPointInOval - false");
                    }
                }
            }
            // Every event is consumed, whether or not a face was hit.
            return true;
        });
    }
}
