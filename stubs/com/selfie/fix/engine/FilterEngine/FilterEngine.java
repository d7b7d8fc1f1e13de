/*
 * Stand-in for the maker's native filter engine (SelfixApp.getFilterEngine()), which no registry
 * serves: whole-image smoothing and detail (sharpen) with OpenCV. The prepare calls get a
 * throwaway copy, so the filtered image is kept here for the apply calls.
 */
package com.selfie.fix.engine.FilterEngine;

import com.selfix.Pixels;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class FilterEngine {

    private Mat smoothed, detailed;

    public void prepareSmooth(long rgb) {
        smoothed = Pixels.smooth(Pixels.mat(rgb));
    }

    public void prepareDetails(long rgb) {
        detailed = Pixels.sharpen(Pixels.mat(rgb));
    }

    /** img = img x (1 - s) + smoothed x s. */
    public void applySmooth(long rgb, float s) {
        Mat img = Pixels.mat(rgb);
        mix(img, fits(smoothed, img) ? smoothed : Pixels.smooth(img), s);
    }

    public void applyDetails(long rgb, float s) {
        Mat img = Pixels.mat(rgb);
        mix(img, fits(detailed, img) ? detailed : Pixels.sharpen(img), s);
    }

    private static boolean fits(Mat kept, Mat img) {
        return kept != null && kept.size().equals(img.size()) && kept.type() == img.type();
    }

    private static void mix(Mat img, Mat filtered, float s) {
        double k = Math.max(0, Math.min(1, s));
        Core.addWeighted(img, 1 - k, filtered, k, 0, img);
    }
}
