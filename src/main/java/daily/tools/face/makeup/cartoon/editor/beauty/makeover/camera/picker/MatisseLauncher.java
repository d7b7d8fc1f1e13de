package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.picker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import b.g.a.a_2;
import b.g.a.b_2;
import b.g.a.l_2;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import timber.log.Timber;

public class MatisseLauncher {
    /**
     * Builds and starts the picker. An exception during setup is logged and its message shown as a
     * short toast instead of reaching the caller.
     */
    public static void openPicker(Activity activity) {

        l_2 matisse = null;
        try {
            // Hooks for the picker: a shows s as a toast near the view, b opens s as a link.
            matisse = a_2.a(activity, new a_2.b_2() {

                @Override
                public void a(View view, String s, Context context) {
                    ViewHelper.showToastNearView(view, s, context);
                }

                @Override
                public void b(View view, String s, Context context) {
                    ActivityHelper.openLink(context, s);
                }
            }, view -> {
                // The view is passed on only when beta_flavor equals "prod", ignoring case, and
                // isAppseeEnabled is true.
                if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor))) {
                    if (AppPrefs.isAppseeEnabled(activity)) {
                        com.appsee.Appsee.markViewAsSensitive(view);
                    }
                }
            }).a(b_2.a(), false);
            matisse.c(true);
            matisse.a(true);
            matisse.b(false);
            // This authority must match the file provider declared for the app, or captured photos
            // cannot be shared as content URIs.
            matisse.a(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.fileprovider"));
            matisse.b(1);
            matisse.c(1);
            matisse.a(0.85f);
            matisse.a(new GlideImageLoader());
            // Both listeners only log; they change no state here.
            matisse.a((uriList, pathList) -> {
                Timber.e("onSelected: uriList=%s", uriList);
                Timber.e("onSelected: pathList=%s", pathList);
            });
            matisse.a(aBoolean -> {
                Timber.e("onCheck: isChecked=%s", aBoolean);
            });
            matisse.c(12);
            matisse.d(R.style.Matisse_Selfix);
            matisse.a(9999);

        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
