/*
 * File helpers: streams a network reply to one fixed file in the temp directory, reads an asset
 * fully as UTF-8 text and deletes a file by path. Every filter result goes to the same file name,
 * so each save overwrites the last result, and a reader must pick it up before the next save.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;
import okhttp3.ResponseBody;

public class FileUtils {

    /** Name of the file that holds the last ArtBot filter result. */
    public static final String ARTBOT_RESULT_NAME = "selfix_image.png";

    /**
     * Where saveFileOnDisk writes the filter result and where it is read back from: the app's
     * cache folder, which Android hands every app process as java.io.tmpdir.
     */
    public static File getArtbotResultFile() {
        // No folder is created here; if the directory is missing, opening the output stream fails
        // and saveFileOnDisk returns false.
        return new File(System.getProperty("java.io.tmpdir"), ARTBOT_RESULT_NAME);
    }

    /**
     * Writes the reply's bytes to getArtbotResultFile(). Returns false, and logs, if writing fails.
     */
    public static boolean saveFileOnDisk(ResponseBody body) {
        File file = getArtbotResultFile();
        // Try-with-resources closes both streams, including the reply body's, on success and on
        // failure; the body has been consumed afterwards and cannot be read again.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KiB chunks, so a large image is never held in memory whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            Timber.d("saveFileOnDisk %s bytes to %s", file.length(), file);
            return true;
        } catch (IOException e) {
            Timber.e(e, "saveFileOnDisk %s", file);
            return false;
        }
    }

    /** The UTF-8 text of an asset file (the JSON lists of patterns and stickers). */
    public static String readAsset(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until the stream reports no more bytes, gathering everything in memory first.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever the platform charset is; a missing asset makes open throw
            // an IOException that reaches the caller.
            return out.toString("UTF-8");
        }
    }

    /** Deletes the file at path; false when there is no path or nothing was deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        // File.delete gives false for a missing file, a non-empty directory or a delete that
        // fails.
        return new File(path).delete();
    }
}
