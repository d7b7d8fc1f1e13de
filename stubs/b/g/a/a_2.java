package b.g.a;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Stand-in for Matisse (com.zhihu.matisse.Matisse, scrambled name b.g.a.a_2), not the real
 * library: l_2 opens the system's image picker instead of Matisse's own gallery, and d/c read the
 * picked images back from the result intent.
 */
public class a_2 {

    /** The fork's hooks for hints and links inside Matisse's own screens (unused here). */
    public interface b_2 {
        void a(View view, String s, Context context);

        void b(View view, String s, Context context);
    }

    /** The fork's hook for views to hide from session recording (unused here). */
    public interface c_2 {
        void a(View view);
    }

    /** Kept from the last from(...) so that c(Intent) can copy picked content to files. */
    private static Context appContext;

    private final Activity activity;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    /** Matisse.from(activity), with the fork's two hooks; the system picker has no views for them. */
    public static a_2 a(Activity activity, b_2 hooks, c_2 sensitiveViewCallback) {
        appContext = activity.getApplicationContext();
        return new a_2(activity);
    }

    /** choose(mimeTypes, mediaTypeExclusive) */
    public l_2 a(Set<b.g.a.b_2> mimeTypes, boolean mediaTypeExclusive) {
        return new l_2(activity, mimeTypes);
    }

    /** obtainResult: the picked uris, from the clip data or else the data uri. */
    public static List<Uri> d(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * obtainPathResult: a file path for each picked uri. A file uri gives its own path; other
     * content is copied into the cache folder and that copy's path is given.
     */
    public static List<String> c(Intent data) {
        List<String> paths = new ArrayList<>();
        List<Uri> uris = d(data);
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            File copy = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + i);
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                paths.add(copy.getPath());
            } catch (IOException e) {
                Timber.e(e, "could not copy %s", uri);
            }
        }
        return paths;
    }
}
