/*
 * Holds one share destination: its label, package name and icon resource, plus a view id and an
 * installed flag that are set after construction. isInstalled checks a package through the package
 * manager.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.share;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.DrawableRes;

/**
 * One place to share to: an app by its package name, or Save / More with an empty one.
 */
class ShareTarget {
    private String label;
    private String packageName;
    private int iconResId;
    /**
     * 0 until setViewId is called.
     */
    private int viewId;
    private boolean installed;

    ShareTarget(String label, String packageName, @DrawableRes int iconResId) {
        this.label = label;
        this.packageName = packageName;
        this.iconResId = iconResId;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not on the device, which becomes
     * false; flags 0 ask for no extra package details.
     */
    static boolean isInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    String getLabel() {
        return label;
    }

    String getPackageName() {
        return packageName;
    }

    int getIconResId() {
        return iconResId;
    }

    void setViewId(int viewId) {
        this.viewId = viewId;
    }

    int getViewId() {
        return viewId;
    }

    void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
