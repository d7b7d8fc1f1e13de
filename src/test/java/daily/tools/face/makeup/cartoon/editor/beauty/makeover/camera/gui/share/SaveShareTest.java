package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.share;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.MainActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.StartActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BitmapUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's save button: ShareDialog's save, share row, chooser and close. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects", shadows = SaveShareTest.SlowStorage.class)
public class SaveShareTest {
    private static final FilenameFilter JPEG = (dir, name) -> name.endsWith(".jpg");

    private Application app;
    private File gallery;
    private MainActivity editor;
    private Dialog dialog;

    @Before
    public void openShareDialogFromEditor() throws Exception {
        SlowStorage.delayMs = 0;
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setFirstEditImage(app, false);
        AppPrefs.setFirstEnterApp(app, false);
        FaceDataStore.getInstance().setLoaded(false);
        gallery = new File(Environment.getExternalStorageDirectory(), "Beauty Makeover Camera");
        File photo = TestPhotos.save(TestPhotos.withFaces(600, 800, 1), app.getCacheDir(), "photo.jpg");
        Intent open = new Intent(app, MainActivity.class)
                .putExtra("USED_DEMO_PIC", false).putExtra("URI_PIC_PATH", photo.getPath());
        editor = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> FaceDataStore.getInstance().isDetected() && FaceDataStore.getInstance().isLoaded());

        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(editor).clearNextStartedActivities();
    }

    /** The share copy is written in the background when the dialog opens. */
    private void waitForShareCopy() {
        waitFor(() -> gallery.list(JPEG) != null && gallery.list(JPEG).length == 1);
    }

    @Test
    public void saveWritesTheEditedPhotoAndClosingReturnsToStart() {
        int width = FaceDataStore.getInstance().getCurrentBitmap().getWidth();
        int height = FaceDataStore.getInstance().getCurrentBitmap().getHeight();
        waitForShareCopy();
        View save = dialog.findViewById(R.id.share_app_item_save);
        save.performClick();
        assertEquals("Image\nSaved!", ((TextView) save.findViewById(R.id.app_label)).getText().toString());
        assertFalse(save.isEnabled());

        dialog.findViewById(R.id.iv_icon_x).performClick();
        idle();

        File[] saved = gallery.listFiles(JPEG);
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertEquals(width, size.outWidth);
        assertEquals(height, size.outHeight);

        Intent start = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("USER_SAVED_IMAGE", false));
    }

    @Test
    public void listedAppGetsTheImageOrItsInstallMessage() {
        installWhatsApp(app);
        // reopen so the row is built with WhatsApp installed
        dialog.dismiss();
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        dialog = ShadowDialog.getLatestDialog();
        waitForShareCopy();

        RecyclerView row = dialog.findViewById(R.id.hrv_apps);
        idle();
        assertEquals("WhatsApp", ((TextView) row.getChildAt(0).findViewById(R.id.app_label)).getText().toString());
        row.getChildAt(0).performClick();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());

        // Instagram is listed but not installed
        assertEquals("Instagram", ((TextView) row.getChildAt(1).findViewById(R.id.app_label)).getText().toString());
        row.getChildAt(1).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(app.getString(R.string.please_install) + " Instagram", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheChooserAndClosingUnsavedStaysInEditor() {
        waitForShareCopy();
        dialog.findViewById(R.id.share_app_item_more_apps).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.iv_icon_x).performClick();
        idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, gallery.list(JPEG).length);
    }

    @Test
    public void shareOrCloseWhileTheCopyIsWrittenSendsThatCopyAndDeletesIt() throws InterruptedException {
        waitForShareCopy();
        dialog.dismiss();
        SlowStorage.delayMs = 1000;
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_app_item_more_apps).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());

        dialog.findViewById(R.id.iv_icon_x).performClick();
        idle();
        assertEquals(0, gallery.list(JPEG).length);

        // closed before its copy is written
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_icon_x).performClick();
        idle();
        Thread.sleep(2 * SlowStorage.delayMs);
        assertEquals(0, gallery.list(JPEG).length);
    }

    /** Storage that takes delayMs to start writing the share copy. */
    @Implements(BitmapUtils.class)
    public static class SlowStorage {
        static long delayMs;

        @Implementation
        protected static String saveBitmap(Context context, Bitmap bitmap) throws InterruptedException {
            Thread.sleep(delayMs);
            return BitmapUtils.writeBitmapToFile(context, bitmap);
        }
    }

    /** WhatsApp installed, with an activity that takes shared images. */
    public static void installWhatsApp(Application app) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ComponentName sendActivity = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sendActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sendActivity, filter);
        shadowOf(app).checkActivities(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 600 && !condition.call(); i++) {
                idle();
                Thread.sleep(40);
            }
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
