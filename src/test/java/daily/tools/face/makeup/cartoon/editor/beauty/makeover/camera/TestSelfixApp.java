/*
 * Resets Picasso's static instance and reports an OpenGL ES 2.0 device through the ActivityManager
 * shadow, both before SelfixApp.onCreate runs, so everything the app builds at startup sees both.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application Robolectric uses in tests (its "Test" + application name rule): the device it
 * describes has OpenGL ES 2.0, as every phone the app runs on does, so GPUImage can be created.
 * Each test is a fresh process too: the Picasso instance of an earlier test's application is
 * cleared, as a process's end would, so SelfixApp makes its own.
 */
public class TestSelfixApp extends SelfixApp {
    @Override
    public void onCreate() {
        // If the field is missing or renamed, the whole test run fails at startup with
        // IllegalStateException instead of quietly reusing the earlier instance.
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        super.onCreate();
    }
}
