/*
 * Runs FiltersActivity in its on-device mode, with GPUImage's render replaced by a shadow that
 * paints each result in a colour derived from the filter's class. Because that colour identifies
 * the filter, a test can tell which filter produced a thumbnail, the main preview or the returned
 * photo by reading a single pixel. open() starts the screen and waits until thumbnails are drawn.
 * The tests then check the gallery's contents, thread cleanup, selection highlighting, and the
 * Done and Cancel results written to FaceDataStore.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedDrawable;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.TestPhotos;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.FilterGallery;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.worker.LooperThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The on-device filter gallery. Robolectric has no EGL, so GPUImage's render alone is stood in for
 * (ShadowGPUImage); everything around it runs as in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage", shadows = FiltersActivityTest.ShadowGPUImage.class)
public class FiltersActivityTest {

    /** Stands in for GPUImage's EGL render: the picture comes back painted in a colour of the filter set. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        /**
         * The GPUImage instance being shadowed; its private filter field decides the colour.
         */
        @RealObject
        private GPUImage realGpuImage;

        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            out.eraseColor(colorOf(ReflectionHelpers.getField(realGpuImage, "filter")));
            return out;
        }

        static int colorOf(Object filter) {
            // Keeps the low 24 bits of the class name's hash and forces full alpha. Two filters of
            // the same class therefore give the same colour, so any filters compared by colour
            // must differ in class.
            return 0xFF000000 | (filter.getClass().getName().hashCode() & 0xFFFFFF);
        }
    }

    private Context context;
    private Bitmap photo;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // A 240 by 320 one-face photo as the current picture; every thumbnail and result is
        // derived from it.
        photo = TestPhotos.withFaces(240, 320, 1);
        FaceDataStore.getInstance().setCurrentBitmap(photo);
    }

    /** As MainActivity.openFiltersActivity(false) starts it; returns once the visible thumbnails are drawn. */
    private FiltersActivity open() {
        Intent intent = new Intent(context, FiltersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", false);
        FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        // Waiting on the thumbnail at position 3, as well as on the child count, ensures the
        // previews have been drawn and not just the item views laid out.
        waitOnLooper(400, () -> filters.getChildCount() > 3 && preview(filters, 3) != null);
        return activity;
    }

    private static Bitmap preview(RecyclerView filters, int position) {
        RecyclerView.ViewHolder holder = filters.findViewHolderForAdapterPosition(position);
        ImageView view = holder == null ? null : holder.itemView.findViewById(R.id.imageEffectPreview);
        // Returns null until the holder is bound and its image is a RoundedDrawable, so it doubles
        // as a wait condition.
        return view != null && view.getDrawable() instanceof RoundedDrawable ? ((RoundedDrawable) view.getDrawable()).getSourceBitmap() : null;
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_filters_photo)).getDrawable()).getBitmap();
    }

    private static TextView textIn(RecyclerView strip, int viewId, String text) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView view = strip.getChildAt(i).findViewById(viewId);
            if (view.getText().toString().equals(text))
                return view;
        }
        // Only attached children are searched, so a label scrolled off screen counts as not shown.
        throw new AssertionError(text + " not shown");
    }

    @Test
    public void opensWithThePhotoAndTheFilterThumbnails_cancelReturnsUnchanged() {
        FiltersActivity activity = open();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        RecyclerView groups = activity.findViewById(R.id.hrv_filter_groups);

        // Neutral plus 22 filters; the colour checks below assume adapter positions match the
        // indices of FilterGallery.getFilterModels().
        assertEquals(1 + 22, filters.getAdapter().getItemCount());
        assertEquals("Neutral", ((TextView) filters.getChildAt(0).findViewById(R.id.filter_item_title)).getText().toString());
        assertEquals("Emma", ((TextView) filters.getChildAt(1).findViewById(R.id.filter_item_title)).getText().toString());
        // each thumbnail is the photo through its own filter
        assertEquals(ShadowGPUImage.colorOf(FilterGallery.getFilterModels().get(1).getFilter()), preview(filters, 1).getPixel(5, 5));
        assertEquals(ShadowGPUImage.colorOf(FilterGallery.getFilterModels().get(2).getFilter()), preview(filters, 2).getPixel(5, 5));
        assertEquals(4, groups.getAdapter().getItemCount());
        textIn(groups, R.id.art_bot_group_name, "Vivid");
        // Opening alone applies no filter: the main view still shows the unchanged photo.
        assertTrue(shown(activity).sameAs(photo));

        activity.findViewById(R.id.footer_ib_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(FaceDataStore.getInstance().getCurrentBitmap().sameAs(photo));
    }

    @Test
    public void leavingTheScreenEndsItsThreads() throws InterruptedException {
        // A snapshot of live threads, so that only LooperThreads started by this screen are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = new Intent(context, FiltersActivity.class).putExtra("ARTBOT_FILTERS", false);
        ActivityController<FiltersActivity> screen = Robolectric.buildActivity(FiltersActivity.class, intent).setup();
        waitOnLooper(400, () -> ((RecyclerView) screen.get().findViewById(R.id.hrv_filters)).getChildCount() > 0);
        List<Thread> started = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof LooperThread && !before.contains(thread))
                started.add(thread);
        assertFalse(started.isEmpty());

        // Runs the lifecycle through to onDestroy; each worker then gets 2 s to end before the
        // test fails.
        screen.pause().stop().destroy();
        for (Thread thread : started) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void choosingAFilterSelectsItAndItsGroup_doneReturnsTheFilteredPhoto() {
        FiltersActivity activity = open();
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        RecyclerView groups = activity.findViewById(R.id.hrv_filter_groups);
        // Position 12 lies beyond the first screenful, so the strip is scrolled and the holder
        // awaited before the click.
        int sophia = 12; // Neutral, 5 vivid, 6 soft, then the vintage group's first
        filters.scrollToPosition(sophia);
        waitOnLooper(400, () -> filters.findViewHolderForAdapterPosition(sophia) != null);

        filters.findViewHolderForAdapterPosition(sophia).itemView.performClick();
        int sophiaColor = ShadowGPUImage.colorOf(FilterGallery.getFilterModels().get(sophia).getFilter());
        // The main photo shows the chosen filter once its pixel takes Sophia's colour.
        waitOnLooper(400, () -> shown(activity).getPixel(5, 5) == sophiaColor);

        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        assertEquals("Sophia", ((TextView) activity.findViewById(R.id.tv_filter_label)).getText().toString());
        // Highlighting can land after the click, so both the filter title and its group name are
        // polled for the accent colour, while Soft, the group before Vintage, keeps the normal
        // text colour.
        waitOnLooper(400, () -> ((TextView) filters.findViewHolderForAdapterPosition(sophia).itemView.findViewById(R.id.filter_item_title)).getCurrentTextColor() == accent);
        waitOnLooper(400, () -> textIn(groups, R.id.art_bot_group_name, "Vintage").getCurrentTextColor() == accent);
        assertEquals(ContextCompat.getColor(context, R.color.tool_text_color), textIn(groups, R.id.art_bot_group_name, "Soft").getCurrentTextColor());

        activity.findViewById(R.id.footer_ib_done).performClick();
        waitOnLooper(400, activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = FaceDataStore.getInstance().getCurrentBitmap();
        assertEquals(photo.getWidth(), result.getWidth());
        // The returned photo keeps the 240 width of the input, so it is the full picture rendered
        // with Sophia's filter and not a thumbnail.
        assertEquals(sophiaColor, result.getPixel(100, 100));
    }
}
