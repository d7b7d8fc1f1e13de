package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application Robolectric uses in tests (its "Test" + application name rule): the device it
 * describes has OpenGL ES 2.0, as every phone the app runs on does, so GPUImage can be created.
 */
public class TestSelfixApp extends SelfixApp {
    @Override
    public void onCreate() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        super.onCreate();
    }
}
