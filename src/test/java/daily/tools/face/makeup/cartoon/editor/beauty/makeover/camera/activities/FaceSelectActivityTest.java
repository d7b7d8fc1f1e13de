/*
 * Checks how FaceSelectActivity lets the user pick one of several detected faces, and how that
 * choice reaches the editor. The editor is opened on a saved photo, detects the faces and starts
 * FaceSelectActivity for result. The test catches that intent, builds the activity from it, taps
 * the face view or a face tab, and then hands the result back to the editor by hand. Face indices
 * are read from FaceDataStore, and faceAt maps photo fractions to them, so most checks look faces
 * up by position instead of assuming an order.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceSelectActivityTest {

    private MainActivity editor;
    private ShadowActivity.IntentForResult started;

    /** Loops the main looper until the condition holds (background work posts to it). */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // Sets a wall-clock limit of 30 s. Each pass advances the main looper by 100 ms and sleeps
        // 20 ms so worker threads can post their results.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The editor opened on a photo file, as StartActivity passes a picked picture. */
    static MainActivity openEditor(Bitmap photo) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setFirstEditImage(context, false);
        AppPrefs.setFirstEnterApp(context, false);
        // The editor reads the photo from a file path, as it would a picked picture, so the bitmap
        // is written to the cache folder first.
        File file = TestPhotos.save(photo, context.getCacheDir(), "photo.jpg");
        Intent intent = new Intent(context, MainActivity.class).putExtra("URI_PIC_PATH", file.getPath());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Two faces side by side; the editor detects them and opens FaceSelectActivity itself. */
    private FaceSelectActivity openFromEditor() throws IOException {
        FaceSelectActivity activity = openFromEditor(TestPhotos.withFaces(800, 500, 2));
        // Confirms face 0 is the left one: the outside-tap test expects that selection to stay,
        // and the others pick the right face instead.
        assertEquals(0, faceAt(0.25f, 0.45f));
        return activity;
    }

    private FaceSelectActivity openFromEditor(Bitmap photo) throws IOException {
        editor = openEditor(photo);
        // The editor starts the selection screen only after its detection has run, so the loop
        // polls for the started activity.
        waitFor(() -> (started = shadowOf(editor).getNextStartedActivityForResult()) != null);
        assertEquals(304, started.requestCode);
        // Two faces are detected even in the cut-face test, where only one of them gets a tab.
        assertEquals(2, FaceDataStore.getInstance().getFaceCount());
        FaceSelectActivity activity = Robolectric.buildActivity(FaceSelectActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The face whose detected box holds the photo point at fractions (fx, fy) of its size. */
    private static int faceAt(float fx, float fy) {
        Bitmap photo = FaceDataStore.getInstance().getCurrentBitmap();
        // Bounds are in photo pixels, so the fractions are scaled by the current bitmap's size
        // first.
        for (int i = 0; i < FaceDataStore.getInstance().getFaceCount(); i++)
            if (FaceDataStore.getInstance().getFaceResult(i).shape.bounds.contains((int) (fx * photo.getWidth()), (int) (fy * photo.getHeight())))
                return i;
        return -1;
    }

    /** Taps the view where the photo point at fractions (fx, fy) is shown (fitted in its top 85 %). */
    private static void tap(View view, float fx, float fy) {
        Bitmap photo = FaceDataStore.getInstance().getCurrentBitmap();
        // The photo is fitted inside the view's width and top 85 % and centred there. For example,
        // an 800 by 500 photo in a 400 by 600 view gives a scale of min(0.5, 1.02) = 0.5, so
        // (0.75, 0.45) is tapped at x 300 and y 130 + 112.5 = 242.5.
        float scale = Math.min(view.getWidth() / (float) photo.getWidth(), view.getHeight() * 0.85f / photo.getHeight());
        float x = (view.getWidth() - photo.getWidth() * scale) / 2 + fx * photo.getWidth() * scale;
        float y = (view.getHeight() * 0.85f - photo.getHeight() * scale) / 2 + fy * photo.getHeight() * scale;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The result goes back to the editor, which tracks the chosen face: its landmarks lie on the right-hand face. */
    private void assertEditorUsesTheRightFace(FaceSelectActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(faceAt(0.75f, 0.45f), FaceDataStore.getInstance().getSelectedFace());
        // Delivers the screen's result to the editor's onActivityResult; after that, the store's
        // selected face result is the one read below.
        shadowOf(editor).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        float noseX = FaceDataStore.getInstance().getSelectedFaceResult().shape.points[30].x;
        // With the faces side by side, the right face's landmarks sit near three quarters of the
        // photo width, within 5 %.
        assertEquals(0.75f, noseX / FaceDataStore.getInstance().getCurrentBitmap().getWidth(), 0.05f);
    }

    @Test
    public void tapInsideAnOvalSelectsThatFaceAndOutsideDoesNothing() throws IOException {
        FaceSelectActivity activity = openFromEditor();
        View faces = activity.findViewById(R.id.fsv_face_select);

        // The top centre of the photo lies above and between the two faces, inside no oval, so the
        // screen stays open with face 0 selected.
        tap(faces, 0.5f, 0.12f);
        assertFalse(activity.isFinishing());
        assertEquals(0, FaceDataStore.getInstance().getSelectedFace());

        tap(faces, 0.75f, 0.45f);
        assertEditorUsesTheRightFace(activity);
    }

    @Test
    public void faceTabSelectsThatFace() throws IOException {
        FaceSelectActivity activity = openFromEditor();
        RecyclerView tabs = activity.findViewById(R.id.hrv_tabs);
        assertEquals(2, tabs.getAdapter().getItemCount());

        // Tabs are named by face number starting at 1, so position 1 is Face 2.
        TextView face2 = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_tab);
        assertEquals("Face 2", face2.getText().toString());
        face2.performClick();

        assertEditorUsesTheRightFace(activity);
    }

    /** The larger face is cut by the left edge: it gets no oval, and a tap on the other picks that one. */
    @Test
    public void faceLeftOutOfTheViewDoesNotShiftTheOthers() throws IOException {
        Bitmap photo = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // The first face is drawn 110 pixels past the left edge, cutting off its left side, and a
        // narrower one sits from x 480. The detector still finds both, but only the whole face
        // gets a tab.
        canvas.drawBitmap(TestPhotos.withFaces(400, 500, 1), -110, 0, null);
        canvas.drawBitmap(TestPhotos.withFaces(240, 500, 1), 480, 0, null);
        FaceSelectActivity activity = openFromEditor(photo);
        assertEquals(0, faceAt(0.05f, 0.45f));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.hrv_tabs)).getAdapter().getItemCount());

        // Picking the right face works even though the cut face, index 0, has no oval.
        tap(activity.findViewById(R.id.fsv_face_select), 0.75f, 0.45f);
        assertEditorUsesTheRightFace(activity);
    }
}
