/*
 * Tracks whether the hosting screen was paused and forwards release and resume to the shared
 * PurchaseHandler in the FaceDataStore singleton. The handler is looked up on every call, so one
 * set up or replaced after this object was created is still reached.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.billing.PurchaseHandler;

import timber.log.Timber;

/**
 * Screen-lifecycle hooks for the shared billing connection (FaceDataStore.panel).
 */
public class BillingManager {

    private boolean paused;

    public void pause() {
        paused = true;
        Timber.d("BillingManager paused");
    }

    public void release() {
        // Release does not depend on the paused flag; a null handler, when billing was never set
        // up, makes it a no-op.
        PurchaseHandler handler = FaceDataStore.getInstance().panel;
        if (handler != null) {
            handler.release();
        }
    }

    /** After a pause, checks the owned products again. */
    public void resume() {
        PurchaseHandler handler = FaceDataStore.getInstance().panel;
        // A resume without an earlier pause, such as the screen's first resume, skips the handler;
        // the flag is cleared either way.
        if (paused && handler != null) {
            handler.resume();
        }
        paused = false;
    }
}
