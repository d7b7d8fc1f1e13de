/*
 * Logs ad requests from a screen and shows nothing; each log line names the class of the Context
 * given to the constructor. ADD_Chalao logs a single request. ADD_Chalao_Counter also raises a
 * per-instance count and puts it in its line.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for the interstitial ad trigger ("my ad class"; ADD_Chalao = "run the ad"). No ad
 * service is part of this build: it shows no ad, it only logs where the app asks for one.
 * ADD_Chalao_Counter counts the footer clicks that ask for the counted ad.
 */
public class Meri_Add_Wali_Class {

    private final Context context;
    /**
     * Starts at 0 and only grows, so the first counted request logs 1.
     */
    private int counter = 0;

    public Meri_Add_Wali_Class(Context context) {
        this.context = context;
    }

    public void ADD_Chalao() {
        Timber.d("ad requested by %s (stand-in: no ad shown)", context.getClass().getSimpleName());
    }

    public void ADD_Chalao_Counter() {
        counter++;
        Timber.d("counted ad request %s by %s (stand-in: no ad shown)", counter, context.getClass().getSimpleName());
    }
}
