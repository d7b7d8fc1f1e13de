/*
 * Sets up process-wide services when the process starts and gives static access to them. onCreate
 * plants a debug Timber tree unless one is already planted, installs Picasso's singleton, and then
 * marks appState ready. The four engines are created lazily in synchronized static getters and
 * kept for the life of the process. getFaceEngine(Context) and getTrackingEngine return the same
 * FaceEngine as getFaceEngine(). getInstance returns null until onCreate has run.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.app.Application;
import android.content.Context;

import com.selfie.fix.engine.FilterEngine.FilterEngine;
import com.selfix.FaceDetectEngine.FaceEngine;
import com.selfix.MakeupEngine.ImageEngine;
import com.selfix.MakeupEngine.MakeupEngine;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * The Application: plants the Timber tree, makes Picasso's instance, tells when the app is ready,
 * and holds the face and makeup engines. The engines are made on first use, so tools reach them
 * even when no Application instance exists.
 */
public class SelfixApp extends Application {

    private static SelfixApp instance;
    private static final AppState appState = new AppState();

    private static FaceEngine faceEngine;
    private static MakeupEngine engine;
    private static ImageEngine imageEngine;
    private static FilterEngine filterEngine;

    public static class AppState {
        /**
         * Volatile, so a read on another thread sees the true that onCreate writes last.
         */
        private volatile boolean ready;

        public boolean isReady() {
            return ready;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without this guard a second DebugTree could be planted, and Timber would then log every
        // line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // sticker images: Picasso's instance is made here, on the application
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        // Set last, so a reader that sees ready as true also finds Timber planted and Picasso's
        // singleton installed. setSingletonInstance throws if a Picasso instance already exists,
        // so no Picasso.get() may run before this point.
        appState.ready = true;
    }

    public static SelfixApp getInstance() {
        return instance;
    }

    public static AppState getAppState() {
        return appState;
    }

    public boolean isHelpEnabled() {
        return true;
    }

    /** The landmark editor can be offered once a face is selected. */
    public boolean isChangeFaceAvailable() {
        // A negative selected-face index means no face is selected, so the landmark editor is not
        // offered.
        return FaceDataStore.getInstance().getSelectedFace() >= 0;
    }

    /** Detection, tracking, lips/nose reshape and magic. */
    public static synchronized FaceEngine getFaceEngine() {
        // Creation happens under the class lock, so concurrent first calls share one engine; the
        // same holds for the other engine getters.
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
        return faceEngine;
    }

    public static FaceEngine getFaceEngine(Context context) {
        return getFaceEngine();
    }

    public static FaceEngine getTrackingEngine() {
        return getFaceEngine();
    }

    public static synchronized MakeupEngine getEngine() {
        if (engine == null) {
            engine = new MakeupEngine();
        }
        return engine;
    }

    public static synchronized ImageEngine getImageEngine() {
        if (imageEngine == null) {
            imageEngine = new ImageEngine();
        }
        return imageEngine;
    }

    public static synchronized FilterEngine getFilterEngine() {
        if (filterEngine == null) {
            filterEngine = new FilterEngine();
        }
        return filterEngine;
    }
}
