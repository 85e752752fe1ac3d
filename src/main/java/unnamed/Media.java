package unnamed;

import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The one factory for media players. Paths starting with "/" are resources of the jar (the theme
 * and the bundled songs under /sounds/); any other path is a locator such as "file:///E:/a.mid".
 */
public final class Media {
   private Media() {
   }

   /**
    * Returns a realized player for path, or null if it cannot be created. A player for playback
    * gets the volume of the settings; a probe (forPlayback false) is left as it is. A user file
    * that is refused for security reasons is opened again as a DRM preview.
    */
   public static Player createPlayer(String path, boolean forPlayback, boolean userFile) {
      Player player = null;
      try {
         if (path.startsWith("/")) {
            InputStream in = Media.class.getResourceAsStream(path);
            player = Manager.createPlayer(in, typeOf(path));
         } else {
            try {
               player = Manager.createPlayer(path);
            } catch (SecurityException e) {
               if (!userFile) {
                  return null;
               }
               player = Manager.createPlayer(path.concat("?drm=dec+play+preview"));
            }
         }
         player.realize();
         if (forPlayback) {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
               volume.setLevel(Settings.getInstance().volumeFor(Settings.getInstance().getSettings().volume));
            }
         }
         return player;
      } catch (Exception e) {
         if (player != null) {
            player.close();
         }
         return null;
      }
   }

   /**
    * The content type for the extension of path, or null to let the media engine decide.
    */
   private static String typeOf(String path) {
      String name = path.toLowerCase();
      if (name.endsWith(".mid")) {
         return "audio/midi";
      } else if (name.endsWith(".wav")) {
         return "audio/x-wav";
      } else if (name.endsWith(".amr")) {
         return "audio/amr";
      } else if (name.endsWith(".mp3")) {
         return "audio/mpeg";
      } else if (name.endsWith(".aac")) {
         return "audio/aac";
      }
      return null;
   }
}
