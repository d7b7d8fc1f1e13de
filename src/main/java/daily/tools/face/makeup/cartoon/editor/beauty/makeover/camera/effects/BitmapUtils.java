/*
 * Static helpers that load, transform, merge and save Android bitmaps. Decoding from a file path
 * or content URI runs a bounds-only pass, picks a power-of-two sample size with
 * calculateInSampleSize, decodes a mutable ARGB_8888 bitmap, and then lets downscale cap its
 * longer side. The ToScreen variants feed in the display size and a cap of 2148. Rotations and
 * flips go through transform, which rethrows memory errors as a new OutOfMemoryError. Saving
 * writes a JPEG under the external storage root, and saveAndScan then hands the file to the media
 * scanner; no state is kept between calls.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Contains useful methods for handling IO and drawing.
 */
public class BitmapUtils {

    /**
     * Returns the bitmap unchanged when its longer side is at most size. Otherwise it returns a
     * filtered copy whose longer side equals size, with the other side scaled in proportion by
     * integer division.
     */
    public static Bitmap downscale(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max <= size) {
            Timber.i("Bitmap has good size.");
            return bitmap;
        }
        Timber.i("Bitmap will be downscaled.");
        int newHeight;
        int newWidth;
        // Example: 4000x3000 with size 2148 gives width 2148 and height 3000*2148/4000 = 1611. A
        // square image takes the else branch and becomes size by size.
        if (width > height) {
            newWidth = size;
            newHeight = height * size / width;
        } else {
            newHeight = size;
            newWidth = width * size / height;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        // The input is recycled only when a scaled copy was made, so callers must switch to the
        // returned bitmap and not touch the one they passed in.
        bitmap.recycle();
        return scaled;
    }


    /**
     * Decodes at screen size, then rotates by the file's EXIF orientation; a null path yields null
     * from applyExifOrientation.
     */
    public static Bitmap decodeFileToScreenRotated(Activity activity, String filepath) {
        Bitmap bitmap = decodeFileToScreen(activity, filepath);
        return applyExifOrientation(filepath, bitmap);
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        return writeBitmapToFile(context, bitmap);
    }

    /**
     * Returns the absolute path of the written JPEG, or null when the bitmap is null or recycled
     * or the write fails.
     */
    public static String writeBitmapToFile(Context context, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            File saveDirectory = new File(Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "Beauty Makeover Camera");

            if (!saveDirectory.exists()) {
                // The mkdir result is not checked; if the folder cannot be made, opening the file
                // below throws an IOException and null is returned.
                saveDirectory.mkdir();
            }
            // The name is the app name plus a yyyyMMdd_HHmmss timestamp in the default locale, so
            // two saves in the same second share a name.
            String saveFileName = context.getString(R.string.app_name) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date()) + ".jpg";

            File filepath = new File(saveDirectory, saveFileName);

            // Such a clash is settled by deleting the older file before the new one is written.
            if (filepath.exists()) {
                filepath.delete();
            }
            try {
                AppPrefs.isUserPremium(context);
                boolean pro = true;
                int quality = pro ? 100 : 50;
                // The JPEG is compressed fully into memory and then written to the file in one
                // call, with the stream closed by try-with-resources.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(filepath)) {
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                }
                return filepath.getAbsolutePath();
            } catch (IOException e) {
                Timber.e(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Reads outWidth and outHeight, so options must come from a bounds-only decode. Returns the
     * largest power of two that keeps half the original size at or above 80% of the requested size
     * on both axes, or 1 when the image already fits. Example: 4000 wide by 3000 tall with
     * reqWidth 1000 and reqHeight 500 gives halves 2000 and 1500 against 800 and 400. Steps 1 and
     * 2 pass and double the value, but at 4 the height half is 375 < 400, so 4 is returned and the
     * decode comes out at 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;

        int inSampleSize = 1;

        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            final int halfHeight = originalHeight / 2;
            final int halfWidth = originalWidth / 2;

            while ((halfHeight / (float) inSampleSize) >= (reqHeight * 0.8)
                    && (halfWidth / (float) inSampleSize) >= (reqWidth * 0.8)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the image behind uri sized for height and width, then caps its longer side at max.
     * Returns null when the stream cannot be opened or decoded. Height comes before width here,
     * while calculateInSampleSize takes width first.
     */
    public static Bitmap decodeUri(Activity activity, Uri uri, int max, int height, int width) {
        System.gc();
        Bitmap bitmap = null;
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        Timber.i("before decodeUri Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB/" + maxMemory + "KB");

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            options.inScaled = false;
            // inMutable makes the decoded bitmap mutable so it can be drawn on, and inScaled false
            // keeps density scaling from changing its size.
            options.inMutable = true;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // With inJustDecodeBounds set, the first pass only filled in the dimensions and
            // consumed its stream, so a fresh stream is opened for the real decode.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // If decoding returned null, downscale throws on it and the catch below leaves bitmap
            // null.
            bitmap = downscale(bitmap, max);
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            Timber.i("after resize Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB/" + maxMemory + "KB");
        } catch (Exception e) {
            Timber.e(e);
        } catch (OutOfMemoryError e) {
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            Timber.i("Out of memory: Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB/" + maxMemory + "KB");
            Toast.makeText(activity, "Cannot open image, not enough memory", Toast.LENGTH_LONG).show();
            Timber.e(e);
        }
        System.gc();
        return bitmap;
    }

    /**
     * Decodes the given file path.
     *
     * @param activity   used to show an error message.
     * @param path       path of the file to load.
     * @param resolution maximum size of the longer side of the result image.
     * @return resized bitmap.
     */
    public static Bitmap decodeFile(Activity activity, String path, int resolution, int height, int width) {
        Bitmap bitmap = null;
        System.gc();
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

        Timber.i("before decodeUri Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB/" + maxMemory + "KB");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            options.inScaled = false;
            options.inMutable = true;
            options.inDither = false;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFile(path, options);

            // As in decodeUri, a null decode ends as a null return, and a memory failure inside
            // downscale returns the unscaled bitmap.
            bitmap = downscale(bitmap, resolution);
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            Timber.i("after resize Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB/" + maxMemory + "KB");
        } catch (Exception e) {
            Timber.e(e);
        } catch (OutOfMemoryError e) {
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            Timber.i("Out of memory: Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB/" + maxMemory + "KB");
            Toast.makeText(activity, "Cannot open image, not enough memory", Toast.LENGTH_LONG).show();
        }
        System.gc();
        return bitmap;
    }

    /**
     * Uses the display's pixel size as the decode target and 2148 as the cap on the longer side.
     */
    public static Bitmap decodeUriToScreen(Activity activity, Uri uri) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        return decodeUri(activity, uri, 2148, height, width);
    }

    public static Bitmap decodeFileToScreen(Activity activity, String path) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        return decodeFile(activity, path, 2148, height, width);
    }

    /**
     * Returns null when filePath is null, even if a bitmap was given. Orientations other than
     * ROTATE_90, ROTATE_180 and ROTATE_270 leave the bitmap unchanged. An IOException is logged and the bitmap is returned as it is.
     */
    public static Bitmap applyExifOrientation(String filePath, Bitmap bitmap) {
        if (filePath == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotate(bitmap, 90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotate(bitmap, 180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotate(bitmap, 270f);
                    break;
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        return bitmap;
    }

    /**
     * Transforms bitmap.
     *
     * @param source    image that needs transformation.
     * @param toDegrees to apply.
     * @return rotated bitmap.
     * @throws OutOfMemoryError if there is not enough memory.
     */
    public static Bitmap rotate(Bitmap source, float toDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(toDegrees);
        return transform(source, matrix);
    }

    /**
     * Mirrored copy, left to right.
     */
    public static Bitmap flipHorizontally(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return transform(source, matrix);
    }

    /**
     * Mirrored copy, top to bottom.
     */
    public static Bitmap flipVertically(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return transform(source, matrix);
    }

    /**
     * Draws source through matrix into a new filtered bitmap. createBitmap moves the transformed
     * bounds back to the origin, so rotating 400x300 by 90 degrees gives 300x400 and flips keep
     * the size. A memory failure is logged and rethrown as a new OutOfMemoryError with the message
     * Low Memory.
     */
    private static Bitmap transform(Bitmap source, Matrix matrix) {
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Timber.e(e);
            throw new OutOfMemoryError("Low Memory");
        }
    }

    /**
     * Writes the bitmap and, only when a path comes back, asks the media scanner to index it;
     * returns that path or null.
     */
    public static String saveAndScan(Context context, Bitmap bitmap) {
        String filepath = writeBitmapToFile(context, bitmap);
        if (filepath != null) scanMediaFile(context, filepath);
        return filepath;
    }

    public static void scanMediaFile(Context context, String filepath) {
        // Broadcasts a scan request carrying a file URI so the saved image gets indexed by the
        // media scanner.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filepath));
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }


    /**
     * Merges second bitmap onto first bitmap.
     *
     * @param under input image.
     * @param over  layer to be placed over.
     * @param view  that is being used.
     * @return merged image, or null if under is null or there is not enough memory for it.
     */
    public static Bitmap mergeIntoView(Bitmap under, Bitmap over, View view, Context context) {
        if (under == null) {
            return null;
        }

        int originalWidth = under.getWidth();
        int originalHeight = under.getHeight();
        int canvasWidth = view.getWidth();
        int canvasHeight = view.getHeight();
        // Scale and offsets describe how under fits, centered and letterboxed, inside the view.
        // Example: under 1000x500 in an 800x800 view gives scale min(0.8, 1.6) = 0.8, offsetX 0
        // and offsetY (800 - 400) / 2 = 200.
        float scale = Math.min((float) canvasWidth / originalWidth, (float) canvasHeight
                / originalHeight);
        float offsetX = (canvasWidth - originalWidth * scale) / 2;
        float offsetY = (canvasHeight - originalHeight * scale) / 2;

        Bitmap result = null;
        try {
            // The result has under's pixel size, not the view's, and under is drawn into it first
            // so over lands on top.
            result = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Timber.e(e);
            return null;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
                | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(under, 0, 0, paint);

        Matrix matrix = new Matrix();
        // Maps view coordinates to image pixels by first shifting out the letterbox offset and
        // then stretching the fitted area to the whole image. In the example this is a translate
        // of (0, -200), then a scale of 1000 / 800 = 1.25 and 500 / 400 = 1.25.
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(originalWidth / (canvasWidth - offsetX * 2),
                originalHeight / (canvasHeight - offsetY * 2));
        canvas.drawBitmap(over, matrix, paint);
        return result;
    }

    /**
     * True only when both are non-null and Bitmap.sameAs reports equal size, config and pixels;
     * two nulls give false.
     */
    public static boolean isSameBitmap(Bitmap first, Bitmap second) {
        if (first != null && second != null) {
            return first.sameAs(second);
        } else {
            return false;
        }
    }

    /**
     * Draws the original into a new ARGB_8888 bitmap of the same size through a paint that carries
     * the filter.
     */
    public static Bitmap applyColorFilter(Bitmap originalBitmap, ColorFilter filter) {
        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // A recycled original is not drawn, so an undrawn bitmap of that size comes back instead.
        if (!originalBitmap.isRecycled()) {
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(filter);
            canvas.drawBitmap(originalBitmap, 0, 0, paint);
        }
        return resultBitmap;
    }
}
