package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.worker;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its own looper; handler stays null until run() prepares it, so post only after start.
 */
public class LooperThread extends Thread
{
   public Handler handler;

   @Override
   public void run()
   {
      Looper.prepare();

      handler = new Handler();

      Looper.loop();
   }
}
