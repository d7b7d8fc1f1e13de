package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

/**
 * The brush-size slider's listener (BrushSizePanel): progress moved, finger down, finger up.
 */
public interface StateListener {
    void onProgressChanged(final int progress, final boolean fromUser);

    void onTrackingStarted();

    void onTrackingStopped();
}
