package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.worker;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its own looper; start() returns once run() has prepared the handler, so posts may follow it.
 */
public class LooperThread extends Thread
{
   public volatile Handler handler;

   @Override
   public synchronized void start()
   {
      super.start();
      while (handler == null) {
         try {
            wait();
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   @Override
   public void run()
   {
      Looper.prepare();

      synchronized (this) {
         handler = new Handler();
         notifyAll();
      }

      Looper.loop();
   }
}
