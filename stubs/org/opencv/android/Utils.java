package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's org.opencv.android.Utils (not served with openpnp's OpenCV), not the real
 * library: copies pixels between a Bitmap (any config) and a Mat in Java. A bitmap becomes a
 * CV_8UC4 RGBA Mat; a CV_8UC4, CV_8UC3 (RGB) or CV_8UC1 (grey) Mat of the bitmap's size is written
 * into a mutable bitmap. As in OpenCV, the RGBA Mat holds premultiplied colours unless the flag
 * says otherwise.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        bitmapToMat(bitmap, mat, false);
    }

    /** unPremultiplyAlpha: true keeps straight (not premultiplied) colours in the Mat. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            int red = (pixels[i] >> 16) & 0xff;
            int green = (pixels[i] >> 8) & 0xff;
            int blue = pixels[i] & 0xff;
            if (!unPremultiplyAlpha) {
                // getPixels gives straight colours, so premultiplied bytes are rebuilt here: red
                // 200 at alpha 128 gives (25600 + 127) / 255 = 100.
                red = (red * alpha + 127) / 255;
                green = (green * alpha + 127) / 255;
                blue = (blue * alpha + 127) / 255;
            }
            rgba[4 * i] = (byte) red;
            rgba[4 * i + 1] = (byte) green;
            rgba[4 * i + 2] = (byte) blue;
            rgba[4 * i + 3] = (byte) alpha;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        matToBitmap(mat, bitmap, false);
    }

    /** premultiplyAlpha: true means the RGBA Mat holds straight colours. */
    public static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int channels = mat.channels();
        if (mat.rows() != height || mat.cols() != width || mat.depth() != CvType.CV_8U
                || (channels != 1 && channels != 3 && channels != 4)) {
            throw new CvException("matToBitmap: Mat " + mat + " does not fit a " + width + "x" + height + " bitmap");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int red = data[channels * i] & 0xff;
            int green = channels == 1 ? red : data[channels * i + 1] & 0xff;
            int blue = channels == 1 ? red : data[channels * i + 2] & 0xff;
            int alpha = channels == 4 ? data[channels * i + 3] & 0xff : 255;
            if (channels == 4 && !premultiplyAlpha && alpha != 0 && alpha != 255) {
                // setPixels takes straight colours, so premultiplied ones are divided back and
                // some precision is lost: red 100 at alpha 128 gives (25500 + 64) / 128 = 199.
                red = Math.min(255, (red * 255 + alpha / 2) / alpha);
                green = Math.min(255, (green * 255 + alpha / 2) / alpha);
                blue = Math.min(255, (blue * 255 + alpha / 2) / alpha);
            }
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
