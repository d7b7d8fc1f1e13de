package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog;

/**
 * Marks a screen that hosts the app's dialogs. It declares no methods, so implementing it adds no
 * obligations.
 */
public interface DialogListener {
}
