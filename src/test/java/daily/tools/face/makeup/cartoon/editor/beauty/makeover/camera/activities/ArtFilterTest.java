/*
 * Runs FiltersActivity in ArtBot mode against a local ArtFilterServer and checks the screens it
 * builds from that server's catalogue and upload. Each test starts a fresh server on a free port,
 * points the static ApiClient and FilterRepository addresses at it, and puts a one-face photo in
 * the FaceDataStore singleton. open() then launches the screen with that photo saved as a JPEG and
 * waits until the filter strip is filled and the store holds a label. Tests that need failures
 * stop or restart the server, or add a MockWebServer, between these steps.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import artfilter.ArtFilterServer;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.ApiClient;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.ArtBotErrorCode;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.FilterRepository;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ArtBot filters of FiltersActivity against the replacement filter service (stubs/artfilter), started here
 * on 127.0.0.1. Flat filter list: 0 Original, 1 Mono, 2 Sepia, 3 Negative, 4 Poster, 5 Sketch (premium),
 * 6 Relief, 7 Pixel, 8 Solar, 9 Thermal (premium), 10 Toon.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtFilterTest {

    /**
     * Holds the photo file handed to the screen; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private ArtFilterServer server;
    private Bitmap photo;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; getBaseUrl and getCatalogueUrl then carry the
        // real one.
        server = new ArtFilterServer("127.0.0.1", 0);
        server.start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        FilterRepository.setCatalogueUrl(server.getCatalogueUrl());
        // A face count of 1 is what makes the Anime group appear, as the first test shows by
        // dropping it to 0.
        photo = TestPhotos.withFaces(120, 160, 1);
        FaceDataStore.getInstance().setCurrentBitmap(photo);
        FaceDataStore.getInstance().setFaceCount(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As MainActivity.openFiltersActivity(true) starts it; returns once the filters are listed and the photo is uploaded. */
    private FiltersActivity open() throws IOException {
        FiltersActivity activity = launch();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        // More than three children means the strip is laid out past Negative at position 3. The
        // label is empty while the upload is still running, so a non-empty label marks the upload
        // done.
        waitOnLooper(500, () -> filters.getChildCount() > 3 && !FaceDataStore.getInstance().getLabel().isEmpty());
        return activity;
    }

    private FiltersActivity launch() throws IOException {
        Intent intent = new Intent(context, FiltersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", true);
        // The photo reaches the screen through a JPEG file, which is why the later pixel checks
        // allow a tolerance.
        intent.putExtra("URI_PIC_PATH", TestPhotos.save(photo, folder.getRoot(), "photo.jpg").getPath());
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private static void tap(RecyclerView filters, int position) {
        // An off-screen position has no view holder until the strip scrolls and lays it out, so
        // the click waits for one.
        filters.scrollToPosition(position);
        waitOnLooper(500, () -> filters.findViewHolderForAdapterPosition(position) != null);
        filters.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_filters_photo)).getDrawable()).getBitmap();
    }

    /**
     * Reads only the attached children, that is the items laid out on screen, not every item in
     * the adapter.
     */
    private static List<String> texts(RecyclerView strip, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            texts.add(((TextView) strip.getChildAt(i).findViewById(viewId)).getText().toString());
        return texts;
    }

    /** The photo's colours inverted, as the "Negative" filter gives them (less the JPEG loss of the upload). */
    private void assertNegativeOfPhoto(Bitmap result) {
        assertEquals(photo.getWidth(), result.getWidth());
        // Checks one point near the middle of the 120 by 160 photo and one in a corner. Each
        // channel must sit within 15 of the inverse: an expected red of 200 inverts to 55, so the
        // result's red must be between 40 and 70.
        for (int[] p : new int[][] {{60, 72}, {5, 5}}) {
            int expected = photo.getPixel(p[0], p[1]), actual = result.getPixel(p[0], p[1]);
            assertTrue(Math.abs(255 - Color.red(expected) - Color.red(actual)) < 16);
            assertTrue(Math.abs(255 - Color.green(expected) - Color.green(actual)) < 16);
            assertTrue(Math.abs(255 - Color.blue(expected) - Color.blue(actual)) < 16);
        }
    }

    @Test
    public void listsTheServersGroupsAndFilters_animeOnlyWithAFace() throws IOException {
        FiltersActivity activity = open();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        RecyclerView groups = activity.findViewById(R.id.hrv_filter_groups);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_filters_bottom_bar).getVisibility());
        assertEquals(Arrays.asList("Classic", "Art", "Pop", "Anime"), texts(groups, R.id.art_bot_group_name));
        assertEquals(11, filters.getAdapter().getItemCount());
        // Only the first four captions are compared, because texts() sees just the items laid out
        // on screen.
        assertEquals(Arrays.asList("Original", "Mono", "Sepia", "Negative"), texts(filters, R.id.tv_caption).subList(0, 4));

        // With no face, the Anime group and its single filter drop out: 11 items become 10, and
        // the group strip loses its fourth name.
        FaceDataStore.getInstance().setFaceCount(0);
        activity = open();
        assertEquals(Arrays.asList("Classic", "Art", "Pop"), texts(activity.findViewById(R.id.hrv_filter_groups), R.id.art_bot_group_name));
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.hrv_filters)).getAdapter().getItemCount());
    }

    @Test
    public void tappingAFilterShowsTheServersResult() throws IOException {
        FiltersActivity activity = open();

        // Position 3 is Negative, a free filter, so the premium banner stays hidden.
        tap(activity.findViewById(R.id.hrv_filters), 3);
        waitOnLooper(500, () -> !shown(activity).sameAs(photo));

        assertNegativeOfPhoto(shown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_premium_banner).getVisibility());
    }

    @Test
    public void tappingAGroupScrollsToItsFilters() throws IOException {
        FiltersActivity activity = open();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        LinearLayoutManager layout = (LinearLayoutManager) filters.getLayoutManager();
        RecyclerView groups = activity.findViewById(R.id.hrv_filter_groups);
        // Before the group tap, Pixel at position 7 is not yet on screen.
        assertFalse(layout.findLastVisibleItemPosition() >= 7);

        groups.getChildAt(2).performClick(); // Pop: Pixel, Solar, Thermal
        // Gives the scroll two seconds of looper time, in 100 ms steps, to run to its end.
        for (int i = 0; i < 20; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Pop's first filter starts the strip, or the strip is scrolled to its end (thumbnails size with the layout)
        int first = layout.findFirstCompletelyVisibleItemPosition();
        assertTrue("first " + first, first == 7 || (first < 7 && !filters.canScrollHorizontally(1)));
        // the gallery's scroll arrows, which do nothing here, are not shown
        assertEquals(View.GONE, activity.findViewById(R.id.iv_arrow_left_filters).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_arrow_right_filters).getVisibility());
    }

    @Test
    public void premiumFilterShowsTheBanner_itsResultIsNotKeptWithoutBuying() throws IOException {
        FiltersActivity activity = open();

        // Sketch is premium: its result is still shown, and the banner appears with it.
        tap(activity.findViewById(R.id.hrv_filters), 5); // Sketch
        waitOnLooper(500, () -> !shown(activity).sameAs(photo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_premium_banner).getVisibility());

        // Done without a purchase opens GoPremiumActivity instead of finishing, and the store
        // keeps the untouched photo.
        activity.findViewById(R.id.footer_ib_done).performClick();

        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoPremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertTrue(FaceDataStore.getInstance().getCurrentBitmap().sameAs(photo));
    }

    @Test
    public void serverErrorAndStoppedServerShowTheirMessages() throws IOException {
        FiltersActivity activity = open();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);

        // a restarted server no longer has the uploaded photo
        int port = server.getPort();
        server.stop();
        // The same port keeps the addresses set in @Before valid; only the server's stored upload
        // is gone.
        server = new ArtFilterServer("127.0.0.1", port);
        server.start();
        tap(filters, 1);
        waitOnLooper(500, () -> context.getString(R.string.failed_to_load_artbot_filter_re_enter).equals(ShadowToast.getTextOfLatestToast()));

        // the same filter again, now with no server
        server.stop();
        tap(filters, 1);
        // The toast carries the network library's own connection error text with address and port,
        // not an app string.
        waitOnLooper(500, () -> ShadowToast.getTextOfLatestToast().startsWith("Failed to connect to /127.0.0.1:" + port));
        // A failed request leaves the shown photo as it was.
        assertTrue(shown(activity).sameAs(photo));
    }

    @Test
    public void unreachableListAndRefusedUploadShowTheirMessages() throws IOException {
        // A second local server that answers its single queued request with 503 Service
        // Unavailable.
        MockWebServer busy = new MockWebServer();
        busy.enqueue(new MockResponse().setResponseCode(503));
        busy.start(InetAddress.getByName("127.0.0.1"), 0);
        // Overrides the address set in @Before, so the upload goes to the 503 server while the
        // catalogue address still points at ArtFilterServer.
        ApiClient.setBaseUrl("http://127.0.0.1:" + busy.getPort());
        int port = server.getPort();
        // Stopping it makes the catalogue request fail to connect, which the screen shows as text
        // inside its layout rather than as a toast.
        server.stop(); // the filter list's address

        FiltersActivity activity = launch();

        waitOnLooper(500, () -> ArtBotErrorCode.SERVICE_UNAVAILABLE.getMessage().equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<View> found = new ArrayList<>();
        waitOnLooper(500, () -> {
            // findViewsWithText appends matching views to found and matches the text as a
            // case-insensitive substring, so a longer message still counts.
            activity.findViewById(android.R.id.content).findViewsWithText(found, "Failed to connect to /127.0.0.1:" + port, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        busy.shutdown();
    }

    @Test
    public void aFailedFiltersTimerLeavesTheReopenedScreensProgressAlone() throws IOException {
        FiltersActivity activity = open();
        int port = server.getPort();
        server.stop();
        server = new ArtFilterServer("127.0.0.1", port);
        server.start();
        tap(activity.findViewById(R.id.hrv_filters), 1);
        waitOnLooper(500, () -> context.getString(R.string.failed_to_load_artbot_filter_re_enter).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.footer_ib_cancel).performClick();
        // Five seconds here plus twelve after the second tap give 17 s of looper time after the
        // failed tap, past the 15 s timer that request started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        FiltersActivity again = open();
        // Stands for an upload still running, so the tap has to wait and the store's loading
        // dialog comes up.
        FaceDataStore.getInstance().setLabel(""); // as while the photo is still being uploaded
        tap(again.findViewById(R.id.hrv_filters), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // past the failed request's 15 s

        // loadingDialog lives on the singleton, so the closed screen's timer could reach the
        // reopened screen's dialog; the dialog must still be showing.
        assertTrue(FaceDataStore.getInstance().loadingDialog != null && FaceDataStore.getInstance().loadingDialog.isShowing());
    }

    @Test
    public void doneReturnsTheResultToTheEditor() throws IOException {
        FiltersActivity activity = open();
        tap(activity.findViewById(R.id.hrv_filters), 3);
        waitOnLooper(500, () -> !shown(activity).sameAs(photo));

        // Done on a free filter finishes with RESULT_OK and writes the filtered picture back into
        // the store for the editor.
        activity.findViewById(R.id.footer_ib_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNegativeOfPhoto(FaceDataStore.getInstance().getCurrentBitmap());
    }
}
