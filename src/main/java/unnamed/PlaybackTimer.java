/*
 * Counts two clocks in whole seconds on its own thread, a position and a time, each an offset plus
 * the seconds since the current segment began. Every 400 ms it polls its MatchGame. State 1 starts
 * a segment from startPosition and startTime, and state 5 pauses and saves them. Reaching
 * timeLimit while a session is pending halts the game; reaching timeBudget when none is pending
 * records elapsedSeconds, exits the game and ends the thread. startFrom starts the thread, so it
 * may be called only once.
 */
package unnamed;

public final class PlaybackTimer extends Thread {
   public MatchGame owner;
   private boolean running;
   public boolean paused;
   private long positionOffset;
   private long timeOffset;
   public long startPosition;
   public long startTime;
   public long currentPosition;
   public long currentTime;
   private long segmentStart;

   public PlaybackTimer(MatchGame owner) {
      this.owner = owner;
      this.running = true;
      // Starts paused, so the inner loop runs only after the owner reaches state 1.
      this.paused = true;
      this.currentPosition = 0L;
      this.markSegmentStart();
      this.startTime = this.timeOffset = 0L;
   }

   public final void startFrom(long position, long time) {
      this.startPosition = position;
      this.currentPosition = position;
      this.startTime = time;
      this.currentTime = time;
      this.start();
   }

   public final void run() {
      while(this.running) {
         if(this.owner.state == 1) {
            this.positionOffset = this.startPosition;
            this.timeOffset = this.startTime;
            this.markSegmentStart();
            this.currentPosition = this.getPosition();
            this.currentTime = this.getTime();
            this.paused = false;
         }

         while(!this.paused) {
            // Limits are compared with ==, so they fire only if a poll sees that exact second.
            if(this.owner.session.pending && this.getPosition() == this.owner.timeLimit) {
               this.owner.halt();
               this.paused = true;
               this.startPosition = 0L;
               this.startTime = this.getTime();
               this.currentPosition = 0L;
               break;
            }

            if(this.owner.state == 5) {
               if(this.owner.session.pending) {
                  this.startPosition = this.getPosition();
               }

               this.startTime = this.getTime();
               this.paused = true;
               this.currentTime = this.getTime();
               this.currentPosition = this.getPosition();
               break;
            }

            if(this.getTime() == this.owner.timeBudget && !this.owner.session.pending) {
               this.currentTime = this.getTime();
               this.owner.elapsedSeconds = (int)this.currentTime;
               this.owner.exit();
               this.stopTimer();
            }

            this.currentTime = this.getTime();
            this.currentPosition = this.getPosition();

            try {
               Thread.sleep(400L);
            } catch (InterruptedException e) {
            }
         }

         try {
            Thread.sleep(400L);
         } catch (InterruptedException e) {
         }
      }

   }

   public final long getPosition() {
      return this.positionOffset + this.segmentElapsed();
   }

   public final long getTime() {
      return this.timeOffset + this.segmentElapsed();
   }

   public final void advanceTime(int seconds) {
      // Changes startTime only, so it takes effect when the next segment starts in state 1.
      this.startTime += (long)seconds;
   }

   private void markSegmentStart() {
      this.segmentStart = System.currentTimeMillis() / 1000L;
   }

   /**
    * Both readings are cut to whole seconds: a segment begun at 12.9 s already reads 1 at 13.1 s.
    */
   private long segmentElapsed() {
      return System.currentTimeMillis() / 1000L - this.segmentStart;
   }

   public final void stopTimer() {
      // The thread ends after its current sleep, when the outer loop checks running.
      this.paused = true;
      this.running = false;
   }
}
