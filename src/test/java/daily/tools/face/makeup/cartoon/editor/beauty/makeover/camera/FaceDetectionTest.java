/*
 * Robolectric tests of face detection in the editor. A synthetic photo is saved as a JPEG in the
 * cache folder and MainActivity is opened with its path in the extras. The test then polls the
 * shared FaceDataStore until detection reports done, and checks the face count and that every
 * landmark lies inside the bitmap. Both first-run preferences are set to false before launch so
 * the activity starts in its non-first-run state.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;


import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.MainActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor finds the faces of the photo it opens (through the face engine stand-in). */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {

    private static FaceDataStore open(Bitmap photo) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setFirstEnterApp(context, false);
        AppPrefs.setFirstEditImage(context, false);
        File file = TestPhotos.save(photo, context.getCacheDir(), "photo.jpg");
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("USED_DEMO_PIC", false).putExtra("URI_PIC_PATH", file.getPath());
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The singleton is the instance the activity fills, so the test reads results from it
        // directly.
        FaceDataStore store = FaceDataStore.getInstance();
        // Up to 200 rounds of idling plus 50 ms of real sleep, about 10 s at most, so detection
        // running off the main thread can finish and post back; the assertion fails if it never
        // does.
        for (int i = 0; i < 200 && !store.isDetected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("detection finished", store.isDetected());
        return store;
    }

    @Test
    public void onePhotoFaceGivesOneFaceWithLandmarksInside() throws Exception {
        // A 600x800 picture with one face drawn in the middle.
        FaceDataStore store = open(TestPhotos.withFaces(600, 800, 1));

        assertEquals(1, store.getFaceCount());
        Bitmap current = store.getCurrentBitmap();
        // Every landmark must fall in [0, width) by [0, height) of the bitmap the store currently
        // holds.
        for (PointF p : store.getSelectedFaceResult().shape.points) {
            assertTrue(p.x >= 0 && p.x < current.getWidth() && p.y >= 0 && p.y < current.getHeight());
        }
    }

    @Test
    public void photoWithoutFaceGivesNone() throws Exception {
        // A plain background must still finish detection and report zero faces, not time out.
        assertEquals(0, open(TestPhotos.withFaces(600, 800, 0)).getFaceCount());
    }
}
