package GalvoLia;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer implements Runnable {
   public Player player;
   private String resourceName;
   private String mimeType;
   private int loopCount;
   private int volume;
   private boolean playing;

   // the loop count and volume arguments are ignored; fixed values are used instead
   public SoundPlayer(String resourceName, String mimeType, int loops, int level) {
      this.resourceName = resourceName;
      this.mimeType = mimeType;
      this.loopCount = 100;
      this.volume = 50;
      this.player = null;
      // Memory is collected before the media player is created.
      System.gc();

      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourceName), this.mimeType);
         this.player.realize();
         this.player.setLoopCount(this.loopCount);
         VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
         if (control != null) {
            control.setLevel(this.volume);
         }
      } catch (Exception e) {
         System.out.println("Exception: " + e);
         e.printStackTrace();
      }
   }

   /**
    * Playback starts on a new thread so prefetch and start do not block the caller; a stop that
    * comes before the thread starts the player keeps it from starting.
    */
   public final synchronized void play() {
      this.playing = true;
      new Thread(this).start();
   }

   public final synchronized void stop() {
      this.playing = false;
      if (this.player != null) {
         try {
            this.player.stop();
         } catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
         }
      }

   }

   public final void run() {
      try {
         if (this.player != null) {
            this.player.realize();
            this.player.prefetch();
            synchronized (this) {
               if (this.playing) {
                  this.player.start();
               }
            }
         }

      } catch (Exception e) {
         System.out.println("Exception: " + e);
         e.printStackTrace();
      }
   }
}
