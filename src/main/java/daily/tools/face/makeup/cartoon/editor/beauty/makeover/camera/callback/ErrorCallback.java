/*
 * Callback that receives an error reported as a plain string message.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.callback;

public interface ErrorCallback {
    public void onError(String error);
}
