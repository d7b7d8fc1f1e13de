package b.g.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse's SelectionCreator (scrambled name b.g.a.l_2), not the real library.
 * a(int requestCode) opens the system's image picker for the chosen types with
 * startActivityForResult; the caller reads the result with a_2.d / a_2.c. Of the settings only the
 * most selectable count matters to the system picker; the others (counter, capture, grid, scale,
 * engine, theme, listeners) belong to Matisse's own gallery screen and are accepted and ignored.
 */
public class l_2 {

    /** Matisse's OnSelectedListener */
    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }

    /** Matisse's OnCheckedListener */
    public interface OnCheckedListener {
        void onCheck(boolean isChecked);
    }

    private final Activity activity;
    private final Set<b_2> mimeTypes;
    private int maxSelectable = 1;

    l_2(Activity activity, Set<b_2> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    /** countable */
    public void c(boolean countable) {
    }

    /** capture */
    public void a(boolean capture) {
    }

    /** showSingleMediaType / originalEnable */
    public void b(boolean enable) {
    }

    /** captureStrategy */
    public void a(CaptureStrategy captureStrategy) {
    }

    /** maxSelectable: more than 1 lets the picker return several images. */
    public void b(int maxSelectable) {
        this.maxSelectable = maxSelectable;
    }

    /** spanCount / gridExpectedSize */
    public void c(int count) {
    }

    /** thumbnailScale */
    public void a(float scale) {
    }

    /** imageEngine */
    public void a(b.g.a.m.a_2 imageEngine) {
    }

    /** setOnSelectedListener */
    public void a(OnSelectedListener listener) {
    }

    /** setOnCheckedListener */
    public void a(OnCheckedListener listener) {
    }

    /** theme */
    public void d(int themeId) {
    }

    /** forResult: opens the system picker. */
    public void a(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (b_2 type : mimeTypes) {
            types[i++] = type.mimeType;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
