/*
 * Checks the save screen on a 300×400 photo with one face that is seeded into the shared
 * FaceDataStore before each test. open() starts SaveActivity with the DEMO_PIC_RES flag and runs
 * the main looper for 600 ms of virtual time, so work the screen posts has finished before
 * anything is checked. The tests then tap views and read Robolectric's records of started
 * activities, permission requests and results instead of running real screens. The edit-next test
 * feeds permission answers back in order, read before write, before the picker appears. The
 * premium test builds GoPremiumActivity by hand and passes its result back to the save screen.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.share.SaveShareTest;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SaveActivity, started as MainActivity.onSaveClicked starts it, on the edited photo in FaceDataStore. */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    /**
     * Grant results for onRequestPermissionsResult when exactly one permission is asked for and
     * granted.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    private Application app;
    private Bitmap photo;

    /**
     * Runs before every test, so each SaveActivity finds a current bitmap in the FaceDataStore
     * singleton; its width of 300 is what later checks look for in the saved and shared files.
     */
    @Before
    public void editedPhoto() {
        app = RuntimeEnvironment.getApplication();
        photo = TestPhotos.withFaces(300, 400, 1);
        FaceDataStore.getInstance().setCurrentBitmap(photo);
    }

    /**
     * With false the HD-quality row is gone (showsSavedBadgeAndPreview); with true the premium
     * container is visible (hdQualityOpensPremiumAndComesBackUnpaid).
     */
    private SaveActivity open(boolean demoPic) {
        Intent intent = new Intent(app, SaveActivity.class).putExtra("DEMO_PIC_RES", demoPic);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // Without this advance of the paused main looper, work posted with a delay would not have
        // run yet, and the saved file or the badge could still be missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    @Test
    public void showsSavedBadgeAndPreview() {
        SaveActivity activity = open(false);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_saved_badge).getVisibility());
        // Exactly one file is expected in the app's folder on external storage, so a second save
        // during one opening would fail this test; a decoded width of 300 ties that file to the
        // seeded photo.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Beauty Makeover Camera").listFiles();
        assertEquals(1, saved.length);
        assertEquals(300, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        ImageView preview = activity.findViewById(R.id.iv_preview);
        // assertSame requires the preview to hold the very bitmap object from the store, not an
        // equal copy.
        assertSame(FaceDataStore.getInstance().getCurrentBitmap(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hd_quality).getVisibility());
    }

    @Test
    public void previewOpensFullScreenAndCancelClosesIt() {
        SaveActivity activity = open(false);
        View fullscreen = activity.findViewById(R.id.rl_fullscreen);

        activity.findViewById(R.id.iv_preview).performClick();
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        ImageView image = activity.findViewById(R.id.iv_fullscreen);
        assertSame(FaceDataStore.getInstance().getCurrentBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        activity.findViewById(R.id.fab_cancel).performClick();
        // Cancel hides the full-screen layer as INVISIBLE rather than GONE, and the screen stays
        // open.
        assertEquals(View.INVISIBLE, fullscreen.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sharesToAnInstalledAppOrSaysToInstallIt() throws Exception {
        // Registers the messaging app's package with the shadow package manager so its share
        // button finds a target; the mail app is not registered, which drives the second half of
        // the test.
        SaveShareTest.installWhatsApp(app);
        SaveActivity activity = open(false);

        activity.findViewById(R.id.iv_share_whatsapp).performClick();
        // Pops the first intent the activity started; it must be ACTION_SEND aimed at the
        // registered package.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM file decodes to width 300, so the shared image is the edited photo.
        assertEquals(300, BitmapFactory.decodeFile(stream.getPath()).getWidth());

        activity.findViewById(R.id.iv_share_gmail).performClick();
        // Nothing is started for the mail app because no such package is installed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Reads the notice as the last child of the content frame, so this relies on the screen
        // adding its message there as a TextView.
        TextView toast = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(activity.getString(R.string.share_gmail_install), toast.getText().toString());
    }

    @Test
    public void editNextAsksForStorageThenOpensPickerThenEditor() throws Exception {
        SaveActivity activity = open(false);
        ShadowActivity shadow = shadowOf(activity);

        // The first tap only asks for read permission; nothing is started yet.
        activity.findViewById(R.id.ll_edit_next).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Grants on the shadow application before calling back, so the recorded permission state
        // agrees with the GRANTED result passed in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric shows no permission dialog, so the test invokes the callback itself with the
        // request code the activity uses.
        activity.onRequestPermissionsResult(SaveActivity.REQ_PERM_READ, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GRANTED);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(SaveActivity.REQ_PERM_WRITE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);

        // Once both permissions are granted, a GET_CONTENT picker is started for a result.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A second 200×300 photo saved in the cache directory stands as the file the user picked;
        // its file URI becomes the picker's result data.
        File next = TestPhotos.save(TestPhotos.withFaces(200, 300, 1), app.getCacheDir(), "next.jpg");
        // Delivers RESULT_OK and the picked URI to the activity as if the picker had returned.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(next)));

        // The editor receives the picked file's path under URI_PIC_PATH, and the save screen
        // finishes.
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(next.getPath(), editor.getStringExtra("URI_PIC_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hdQualityOpensPremiumAndComesBackUnpaid() {
        SaveActivity activity = open(true);
        View hd = activity.findViewById(R.id.ll_hd_quality);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_next_premium_container).getVisibility());

        hd.performClick();
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoPremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // The premium screen is started for result with request code 5.
        assertEquals(5, premium.requestCode);
        // Empties the save screen's queue of started activities so the premium intent is not read
        // back by a later check.
        shadowOf(activity).clearNextStartedActivities();

        // Only create() is run; clicking close needs no start or resume.
        GoPremiumActivity premiumScreen = Robolectric.buildActivity(GoPremiumActivity.class, premium.intent).create().get();
        // Gives the premium screen a calling activity, as it has when started for a result.
        shadowOf(premiumScreen).setCallingActivity(activity.getComponentName());
        // Closing finishes the premium screen with RESULT_CANCELED and starts nothing else.
        premiumScreen.findViewById(R.id.iv_close).performClick();
        assertTrue(premiumScreen.isFinishing());
        assertNull(shadowOf(premiumScreen).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(premiumScreen).getResultCode());

        // Passes the premium screen's own result code and data back to the save screen, as the
        // system would.
        shadowOf(activity).receiveResult(premium.intent, shadowOf(premiumScreen).getResultCode(), shadowOf(premiumScreen).getResultIntent());
        assertFalse(activity.isFinishing());
        // After an unpaid return the saved badge is INVISIBLE, the user is still not premium, and
        // the store's flipped flag is false.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_saved_badge).getVisibility());
        assertFalse(AppPrefs.isUserPremium(app));
        assertFalse(FaceDataStore.getInstance().flipped);
    }
}
