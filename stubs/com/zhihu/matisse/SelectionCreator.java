package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse's SelectionCreator, not the real library.
 * forResult(requestCode) opens the system's image picker for the chosen types with
 * startActivityForResult; the caller reads the result with Matisse.obtainResult / obtainPathResult. Of the settings only the
 * most selectable count matters to the system picker; the others (counter, capture, orientation, scale,
 * engine, theme, listeners) belong to Matisse's own gallery screen and are accepted and ignored.
 */
public class SelectionCreator {

    /** Matisse's OnSelectedListener */
    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }

    /** Matisse's OnCheckedListener */
    public interface OnCheckedListener {
        void onCheck(boolean isChecked);
    }

    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    /**
     * These setters return void, so calls cannot be chained as Matisse's SelectionCreator allows.
     */
    public void countable(boolean countable) {
    }

    public void capture(boolean capture) {
    }

    public void showSingleMediaType(boolean enable) {
    }

    public void captureStrategy(CaptureStrategy captureStrategy) {
    }

    /** More than 1 lets the picker return several images. */
    public void maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
    }

    public void restrictOrientation(int orientation) {
    }

    public void thumbnailScale(float scale) {
    }

    public void imageEngine(ImageEngine imageEngine) {
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
    }

    public void theme(int themeId) {
    }

    /** Opens the system picker. */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.mimeType;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        // Only whether more than one may be picked reaches the system picker; unlike Matisse, the
        // count itself is not enforced.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
