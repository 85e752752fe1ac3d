/*
 * Works as the Callback for MediaController's song list. It shows the titles in a menu screen,
 * previews a chosen song in a player panel, and maps timeouts and interruptions to QuizEngine
 * states. start has to run before preview, because it takes the current SongList from the host's
 * options.
 */
package unnamed;

public final class ScanController implements Callback {
   private MediaController host;
   private MenuScreen timer;
   private SongList current;
   private MusicPlayerPanel countdown;
   public static short lastKey;
   /**
    * The monitor object for onInterrupted, which uses cancelled to tell a first interruption from
    * later ones.
    */
   public Boolean lock = new Boolean(false);
   public boolean cancelled = false;

   public ScanController(MediaController host1) {
      this.host = host1;
      this.timer = new MenuScreen(this);
      this.countdown = new MusicPlayerPanel(this);
      this.countdown.setDuration(10000000L);
      this.countdown.setWidget(this.timer.menu);
   }

   public final void start() {
      // Re-arms onInterrupted so its first-call branch runs again.
      this.cancelled = false;
      this.current = this.host.options;
      this.timer.showSongs(this.current.getTitles());
   }

   public final void showList() {
      MainCanvas.setScreen(this.timer);
   }

   /**
    * Playback starts at the song's stored offset. A status of 1 shows the player. Otherwise -1
    * picks one message and any other failure another, shown only if the engine moves from 404 to
    * 149.
    */
   public final void preview(int i) {
      this.countdown.setDuration(10000000L);
      this.countdown.startTime = this.current.getStartOffset(i);
      byte status;
      if ((status = this.countdown.play(this.current.getPath(i), true)) == 1) {
         MainCanvas.setScreen(this.countdown);
      } else {
         Object placeholder = null;
         String message = Strings.get(status == -1?41:150);
         if (QuizEngine.compareAndSetState((short)149, (short)404)) {
            this.timer.showMessage(message);
         }

      }
   }

   public final void stopPreview() {
      this.cancelCountdown();
      MainCanvas.setScreen(this.timer);
   }

   /**
    * Stops the player before the host moves to its next phase.
    */
   public final void finish() {
      this.cancelCountdown();
      this.host.nextPhase();
   }

   public final void onTimeout() {
      this.cancelCountdown();
      // States 405, 406 and 16 are never overwritten here; checkKey and onInterrupted keep the same
      // rule.
      if (QuizEngine.state != 405 && QuizEngine.state != 406 && QuizEngine.state != 16) {
         QuizEngine.setState((short)405);
      }

   }

   private void cancelCountdown() {
      this.countdown.stop();
   }

   /**
    * Refreshes the list screen before showing it again.
    */
   public final void onStop() {
      this.timer.onShow();
      MainCanvas.setScreen(this.timer);
   }

   /**
    * Static, so it can be called without an instance; it only moves to 405 from the current state.
    */
   public static void checkKey() {
      if (QuizEngine.state != 405 && QuizEngine.state != 406 && QuizEngine.state != 16) {
         QuizEngine.compareAndSetState((short)405, QuizEngine.state);
      }

   }

   /**
    * The first call after start handles the event. Expiry moves to 405, and any other interruption
    * saves the engine state in lastKey and moves to 531. Later calls act only on expiry, which
    * moves to 16.
    */
   public final void onInterrupted(boolean expired) {
      synchronized(this.lock) {
         if (!this.cancelled) {
            this.cancelled = true;
            if (expired) {
               if (QuizEngine.state != 405 && QuizEngine.state != 406 && QuizEngine.state != 16) {
                  QuizEngine.compareAndSetState((short)405, QuizEngine.state);
               }
            } else {
               lastKey = QuizEngine.state;
               QuizEngine.compareAndSetState((short)531, QuizEngine.state);
            }
         } else if (expired) {
            QuizEngine.compareAndSetState((short)16, QuizEngine.state);
         }

      }
   }
}
