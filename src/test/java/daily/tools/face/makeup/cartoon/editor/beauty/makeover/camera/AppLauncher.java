/*
 * Robolectric test that drives the app the way a launcher would. The art-filter server is started
 * on a local port first, and the API client and filter repository are pointed at it; the finally
 * block always stops it. The launcher activity is found through the PackageManager and built
 * through its whole lifecycle. After the main looper has run, each screen is laid out at
 * 1080x1920, its visible views with an id or text are printed, and the screen is saved as a PNG.
 * When app.image is set, the pick result is fed to the start screen and the editor it opens is
 * shown as well.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import artfilter.ArtFilterServer;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.ApiClient;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.FilterRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (README: "Start the app"): the manifest's launcher activity is
 * resolved and run, with the purchase intro it opens; what each screen shows is printed and saved
 * as a PNG. With -Dapp.image=FILE the file is handed in as the photo picked on the start screen,
 * and the editor it opens is shown too.
 * The art filters' replacement server runs on 127.0.0.1 meanwhile, and the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0, so the address actually used has to be read back through getBaseUrl after start.
        ArtFilterServer server = new ArtFilterServer("127.0.0.1", 0);
        server.start();
        // Both addresses are set before launch so that every request the screens make goes to the
        // local server.
        ApiClient.setBaseUrl(server.getBaseUrl());
        FilterRepository.setCatalogueUrl(server.getCatalogueUrl());
        try {
            launch();
        } finally {
            // Runs even when launch throws, so the server's port and threads are always released.
            server.stop();
        }
    }

    private void launch() throws Exception {
        // frames follow the clock, as on a phone, so endless animations (the first-run pulse) end a frame
        ShadowChoreographer.setPaused(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first match is used; a manifest without a launcher activity makes get(0) throw. The
        // class is loaded by name through reflection.
        Activity start = open(found.get(0).activityInfo.name, main);
        // 500 ms of simulated time lets delayed startup work run before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        show(start, "start");
        // unless the user is premium, the launcher opens the purchase intro over the start screen
        Intent intro = shadowOf(start).getNextStartedActivity();
        if (intro != null) {
            show(open(intro.getComponent().getClassName(), intro), "intro");
        }

        String image = System.getProperty("app.image");
        // An empty value counts as absent: the run ends after the start screen and the intro.
        if (image == null || image.isEmpty()) {
            return;
        }
        start.findViewById(R.id.ll_pick).performClick();
        // The click records the picker intent; receiveResult answers it with RESULT_OK and the
        // file's URI as data, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        Intent picked = new Intent().setData(Uri.fromFile(new File(image)));
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Runs the tasks that were posted, so the start screen handles the result and starts the
        // editor; if no editor was started, the next line gets null and the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editorIntent = shadowOf(start).getNextStartedActivity();
        Activity opened = open(editorIntent.getComponent().getClassName(), editorIntent);
        // 50 rounds of 100 ms simulated time plus 20 ms of real sleep, about 5 s on the clock and
        // 1 s of real time, so background work such as decoding can post its results back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        show(opened, "editor");
        // The latest dialog may come from an earlier screen or be dismissed already, so only one
        // that is still showing is printed.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== with the dialog " + dialog.getClass().getSimpleName() + " on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** Creates, starts and resumes the named activity with the intent, as Android would. */
    private static Activity open(String activityClass, Intent intent) throws ClassNotFoundException {
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(Class.forName(activityClass).asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs give every screen the same phone-sized layout and the PNG the same
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        print(root, "  ");
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The app.out folder, "target" by default, must exist, or opening the stream throws; files
        // are named screen-start.png, screen-intro.png and screen-editor.png.
        File out = new File(System.getProperty("app.out", "target"), "screen-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("=== saved " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id get no name; safeName looks up the resource name of the
        // others.
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with a name or text get a line, but the children of the others are still
        // walked one level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
