package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding;

public interface OnboardingListener {

    void onFinished();

    void onSkipped();
}
