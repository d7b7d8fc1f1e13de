/*
 * Drives CropActivity's Crop, Rotate and Mirror tabs on synthetic face photos and checks the
 * bitmap, rotation, mirror flag and face landmarks it writes back to FaceDataStore. loadInEditor
 * fills the store the way the editor does, running the app's face engine through OpenCV, and
 * open() starts the screen on that state. click() finds strip items by their label, and press()
 * taps a footer button and waits for the activity to finish. Because the store is a singleton, a
 * second open() within a test starts from the previous result, which the chained ratio, rotate and
 * mirror checks rely on.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selfix.FaceDetectEngine.FaceResult;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** As the editor holds a photo: current and source bitmap, and the faces its own detection finds. */
    private static void loadInEditor(Bitmap photo) {
        // OpenCV's native library must be loaded before any Mat is created.
        OpenCVLoader.initDebug();
        FaceDataStore store = FaceDataStore.getInstance();
        store.setCurrentBitmap(photo);
        store.setSourceBitmap(photo);
        // Rotation and mirror state are reset so that nothing an earlier test left in the
        // singleton leaks in.
        store.rotationDegrees = 0;
        store.mirrored = false;
        Mat rgba = new Mat(), rgb = new Mat();
        Utils.bitmapToMat(photo, rgba);
        // The bitmap converts to a four-channel RGBA Mat; the detector is given a three-channel
        // RGB Mat, passed by its native address.
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        // The engine fills these preallocated results, at most ten here, and returns how many
        // faces it found; with none, the selected face is -1.
        FaceResult[] faces = new FaceResult[10];
        for (int i = 0; i < faces.length; i++) faces[i] = new FaceResult();
        int count = SelfixApp.getFaceEngine(RuntimeEnvironment.getApplication()).detectFaces(rgb.getNativeObjAddr(), faces);
        store.setFaceResults(faces, count);
        store.setSelectedFace(count >= 1 ? 0 : -1);
    }

    /** CropActivity started as MainActivity.openCropActivity does, with the first tab (Crop) selected. */
    private static CropActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Clicks the item with this label in a strip (tabs or the crop/rotate/mirror items). */
    private static void click(CropActivity activity, int stripId, String label) {
        RecyclerView strip = activity.findViewById(stripId);
        // Walks every adapter position, scrolling each into view and letting it lay out, since
        // only bound items have a view holder to read.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(i);
            // Tabs keep their label in tv_tab and take the click on that text view; crop items
            // keep it in crop_label and take the click on the whole item.
            TextView text = holder.itemView.findViewById(stripId == R.id.hrv_tabs ? R.id.tv_tab : R.id.crop_label);
            if (label.contentEquals(text.getText())) {
                (stripId == R.id.hrv_tabs ? text : holder.itemView).performClick();
                idle(700);
                return;
            }
        }
        // Reached only when no position carries the label, for example a misspelt or absent item.
        throw new AssertionError("no item " + label);
    }

    private static void item(CropActivity activity, String label) {
        click(activity, R.id.crop_icons_container, label);
    }

    private static void tab(CropActivity activity, String label) {
        click(activity, R.id.hrv_tabs, label);
    }

    /** Presses a footer button and waits until the activity finishes. */
    private static void press(CropActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Both Done and Cancel finish the screen, so waiting on isFinishing covers either outcome.
        FaceSelectActivityTest.waitFor(activity::isFinishing);
    }

    private static Bitmap current() {
        return FaceDataStore.getInstance().getCurrentBitmap();
    }

    private static boolean skin(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y)) > 180;
    }

    @Test
    public void cropGivesTheChosenRatio() {
        loadInEditor(TestPhotos.withFaces(800, 500, 1));

        CropActivity activity = open();
        item(activity, "16:9");
        press(activity, R.id.footer_ib_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(16 / 9f, current().getWidth() / (float) current().getHeight(), 0.01f);

        // The screen reopens on the 16:9 result. If that crop kept the full 800 width at 450
        // height, the square is 450 wide and centred, cutting 175 columns on each side, so the
        // face centre moves from x 400 to 225.
        activity = open();
        item(activity, "1:1");
        press(activity, R.id.footer_ib_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(current().getWidth(), current().getHeight(), 1);
        // the face (centred at x 400 of 800) is at x 225 of the 450 square: its landmarks moved along
        PointF nose = FaceDataStore.getInstance().getSelectedFaceResult().shape.points[30];
        // The landmark must still lie on skin in the cropped picture, which shows the points were
        // shifted along with the crop.
        assertTrue(skin(current(), (int) nose.x, (int) nose.y));
        assertEquals(225, nose.x, 20);
    }

    @Test
    public void rotateRightAndLeftTurnTheImage() {
        // one face centred at (400, 225): skin at (400, 100), background at (400, 400)
        loadInEditor(TestPhotos.withFaces(800, 500, 1));

        CropActivity activity = open();
        tab(activity, "Rotate");
        item(activity, activity.getString(R.string.right));
        press(activity, R.id.footer_ib_done);
        assertEquals(500, current().getWidth());
        assertEquals(800, current().getHeight());
        // Turning clockwise maps (x, y) to (499 - y, x), using the old height of 500. Skin at
        // (400, 100) lands at (399, 400), and background at (400, 400) lands at (99, 400).
        assertTrue(skin(current(), 500 - 1 - 100, 400));
        assertFalse(skin(current(), 500 - 1 - 400, 400));
        assertEquals(90, FaceDataStore.getInstance().rotationDegrees);

        // The second open starts from the rotated picture, so turning left restores the original
        // layout and brings rotationDegrees back to 0.
        activity = open();
        tab(activity, "Rotate");
        item(activity, activity.getString(R.string.left));
        press(activity, R.id.footer_ib_done);
        assertEquals(800, current().getWidth());
        assertTrue(skin(current(), 400, 100));
        assertFalse(skin(current(), 400, 400));
        assertEquals(0, FaceDataStore.getInstance().rotationDegrees);
    }

    @Test
    public void mirrorFlipsBothWays() {
        // the left 600 columns of two faces (y 82..368): a whole one at x 90..310, a cut one from 490;
        // the points checked differ from the unflipped (and the only horizontally flipped) picture
        Bitmap photo = Bitmap.createBitmap(TestPhotos.withFaces(800, 500, 2), 0, 0, 600, 500);
        loadInEditor(photo);

        CropActivity activity = open();
        tab(activity, "Mirror");
        item(activity, activity.getString(R.string.mirror_horizontally));
        // Horizontal mirroring maps x to 599 - x on this 600-wide picture, so (30, 225) must hold
        // the original pixel at (569, 225).
        press(activity, R.id.footer_ib_done);
        assertTrue(FaceDataStore.getInstance().mirrored);
        for (int[] p : new int[][]{{200, 225}, {30, 225}, {560, 225}, {300, 60}})
            assertEquals(photo.getPixel(600 - 1 - p[0], p[1]), current().getPixel(p[0], p[1]));

        activity = open();
        tab(activity, "Mirror");
        item(activity, activity.getString(R.string.mirror_vertically));
        press(activity, R.id.footer_ib_done);
        // The second open starts from the mirrored picture, so the vertical flip stacks on it:
        // each point equals the original at (599 - x, 499 - y), for example (400, 100) against
        // (199, 399).
        for (int[] p : new int[][]{{400, 100}, {400, 400}, {560, 225}, {30, 225}})
            assertEquals(photo.getPixel(600 - 1 - p[0], 500 - 1 - p[1]), current().getPixel(p[0], p[1]));
    }

    @Test
    public void cropTabIsRefusedAfterAnUnappliedRotate() {
        loadInEditor(TestPhotos.withFaces(800, 500, 1));
        CropActivity activity = open();
        tab(activity, "Rotate");
        // The left turn is only previewed; nothing is applied before the tab switch.
        item(activity, activity.getString(R.string.left));

        tab(activity, "Crop");

        assertEquals("You must first apply changes!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());
        RecyclerView items = activity.findViewById(R.id.crop_icons_container);
        // The item strip still has two entries, since the refused switch left it on the Rotate
        // tab.
        assertEquals(2, items.getAdapter().getItemCount());
    }

    @Test
    public void cancelLeavesEverythingAsItWas() {
        loadInEditor(TestPhotos.withFaces(800, 500, 1));
        // An unmodifiable copy, so later changes to the store's bitmap cannot alter the reference.
        Bitmap before = current().copy(Bitmap.Config.ARGB_8888, false);
        // The y of landmark 8 is compared at the end to show that cancel also leaves the face
        // points untouched.
        float chinY = FaceDataStore.getInstance().getSelectedFaceResult().shape.points[8].y;

        CropActivity activity = open();
        tab(activity, "Rotate");
        item(activity, activity.getString(R.string.right));
        tab(activity, "Mirror");
        item(activity, activity.getString(R.string.mirror_horizontally));
        // Rotate and mirror are both pending here, and Cancel must drop both.
        press(activity, R.id.footer_ib_cancel);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(before.sameAs(current()));
        assertEquals(0, FaceDataStore.getInstance().rotationDegrees);
        assertFalse(FaceDataStore.getInstance().mirrored);
        assertEquals(chinY, FaceDataStore.getInstance().getSelectedFaceResult().shape.points[8].y, 0.01f);
    }

    @Test
    public void applyReturnsTheCropToTheEditorAndUndoRestoresIt() throws Exception {
        // Unlike the other tests, here the editor loads the photo itself and starts CropActivity
        // for result; the result is then handed back to the editor by hand.
        MainActivity editor = FaceSelectActivityTest.openEditor(TestPhotos.withFaces(800, 500, 1));
        FaceSelectActivityTest.waitFor(() -> FaceDataStore.getInstance().isLoaded());
        int width = current().getWidth(), height = current().getHeight();

        editor.openCropActivity();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // 302 is the request code the editor starts the crop screen with.
        assertEquals(302, started.requestCode);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        idle(500);
        item(activity, "16:9");
        press(activity, R.id.footer_ib_done);
        // Robolectric does not pass results between activities by itself; receiveResult calls the
        // editor's onActivityResult with the crop screen's code and data.
        shadowOf(editor).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
        assertEquals(16 / 9f, shown.getWidth() / (float) shown.getHeight(), 0.01f);

        // The editor's history keeps the picture from before the crop, so one step back restores
        // the size read before cropping.
        editor.findViewById(R.id.history_btn_backward).performClick();
        idle(500);
        assertEquals(width, current().getWidth());
        assertEquals(height, current().getHeight());
    }
}
