package com.zhihu.matisse;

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
 * Stand-in for Matisse, not the real library: SelectionCreator opens the system's image picker
 * instead of Matisse's own gallery, and obtainResult / obtainPathResult read the picked images back
 * from the result intent.
 */
public class Matisse {

    /** The fork's hooks for hints and links inside Matisse's own screens (unused here). */
    public interface Hooks {
        void showHint(View view, String s, Context context);

        void openLink(View view, String s, Context context);
    }

    /** The fork's hook for views to hide from session recording (unused here). */
    public interface SensitiveViewCallback {
        void markSensitive(View view);
    }

    /** Kept from the last from(...) so that obtainPathResult can copy picked content to files. */
    private static Context appContext;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    /** With the fork's two hooks; the system picker has no views for them. */
    public static Matisse from(Activity activity, Hooks hooks, SensitiveViewCallback sensitiveViewCallback) {
        // Unlike Matisse, obtainPathResult here needs this context, so from(...) must have run in
        // the same process first.
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    /**
     * mediaTypeExclusive is ignored here; in Matisse, true keeps images and videos from being
     * picked together.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /** The picked uris, from the clip data or else the data uri. */
    public static List<Uri> obtainResult(Intent data) {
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
     * A file path for each picked uri. A file uri gives its own path; other
     * content is copied into the cache folder and that copy's path is given.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        List<Uri> uris = obtainResult(data);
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
                // A copy that fails is logged and skipped, so this list can be shorter than
                // obtainResult's and its indices need not match.
                paths.add(copy.getPath());
            } catch (IOException e) {
                Timber.e(e, "could not copy %s", uri);
            }
        }
        return paths;
    }
}
