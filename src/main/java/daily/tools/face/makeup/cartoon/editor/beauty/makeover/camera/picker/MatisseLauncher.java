/*
 * Opens the Matisse picker from an activity so the user can choose one image, from storage or
 * taken with the camera. The choice is delivered as an activity result with request code 9999.
 * Captured photos are written through the FileProvider authority given in captureStrategy, and
 * thumbnails are drawn by GlideImageLoader. Any exception while building or starting the picker is
 * logged and shown as a short toast.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.picker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import timber.log.Timber;

public class MatisseLauncher {
    /**
     * The chosen image returns to the activity's onActivityResult under request code 9999, not to
     * this method.
     */
    public static void openPicker(Activity activity) {

        SelectionCreator matisse = null;
        try {
            // Hooks for the picker: one shows s as a toast near the view, the other opens s as a link.
            matisse = Matisse.from(activity, new Matisse.Hooks() {

                @Override
                public void showHint(View view, String s, Context context) {
                    ViewHelper.showToastNearView(view, s, context);
                }

                @Override
                public void openLink(View view, String s, Context context) {
                    ActivityHelper.openLink(context, s);
                }
            }, view -> {
                // Each view passed to this lambda is marked sensitive for the Appsee library, but
                // only when both checks pass: the beta_flavor string equals "prod" in any case,
                // and AppPrefs enables it.
                if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor))) {
                    if (AppPrefs.isAppseeEnabled(activity)) {
                        com.appsee.Appsee.markViewAsSensitive(view);
                    }
                }
            }).choose(MimeType.ofImage(), false);
            matisse.countable(true);
            matisse.capture(true);
            matisse.showSingleMediaType(false);
            matisse.captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.fileprovider"));
            // With a limit of one, the result holds at most one Uri.
            matisse.maxSelectable(1);
            matisse.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            matisse.thumbnailScale(0.85f);
            matisse.imageEngine(new GlideImageLoader());
            // Both listeners only log; the selection itself reaches the activity through
            // forResult.
            matisse.setOnSelectedListener((uriList, pathList) -> {
                Timber.e("onSelected: uriList=%s", uriList);
                Timber.e("onSelected: pathList=%s", pathList);
            });
            matisse.setOnCheckedListener(aBoolean -> {
                Timber.e("onCheck: isChecked=%s", aBoolean);
            });
            matisse.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            matisse.theme(R.style.Matisse_Selfix);
            // Starts the picker with every setting above, so it must come last.
            matisse.forResult(9999);

        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
