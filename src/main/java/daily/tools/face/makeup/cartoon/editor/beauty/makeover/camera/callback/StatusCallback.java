/*
 * Callback that receives a status message together with an integer level.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.callback;

public interface StatusCallback {
    public void onStatus(int level, String message);
}
