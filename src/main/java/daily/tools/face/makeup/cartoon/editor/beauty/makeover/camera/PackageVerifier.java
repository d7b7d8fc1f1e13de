/*
 * Checks the app's package name when an instance is created. It Base64-encodes the name and looks
 * for a fixed encoded fragment, and if the fragment is missing it schedules the process to end
 * about 100 ms later. The context must be an Activity, because the shutdown path casts it to one.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PackageVerifier {

    String app;

    private Context mContext;


    public PackageVerifier(Context mcontext) {
        this.mContext = mcontext;
        lib();
    }


    public void lib(){
        app  = mContext.getPackageName();
        // If UTF-8 encoding fails, data stays empty and the encoded string cannot contain the
        // fragment.
        byte[] data = new byte[0];
        try {
            data = app.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String MK_Lib   = Base64.encodeToString(data, Base64.DEFAULT);

        if(!MK_Lib.contains("ZGFpbHkudG9vbHMuZmFjZS5t")){
            Log.d("REGG_IN", MK_Lib);

            // new Handler() binds to the calling thread's Looper, so the constructor must run on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    // killProcess runs first, so the lines after it are reached only if it
                    // returns.
                    android.os.Process.killProcess(android.os.Process.myPid());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((Activity) mContext).finishAffinity();
                    } else {
                        ((Activity) mContext).finish();
                    }
                    System.exit(0);
                }
            };
            handler.postDelayed(runnable, 100);
        }else {
            Log.d("REGG_OUT", MK_Lib);

        }

    }

}
