package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

public interface StateListener {
    void onStateChanged(final int state, final boolean enable);

    void onReset();

    void onComplete();
}
