/*
 * Plays one media track through a Player and draws a progress slider that the left and right keys
 * move by seeking. play() builds and prefetches the player, limits playback to the window from
 * startTime to startTime + duration with a StopTimeControl, and derives the slider scale and seek
 * step from that window. paint() then redraws the slider from the player's media time. The byte
 * state is 1 while playing, 2 once the window's end is reached or about to be, and 3 when idle or
 * failed. End of media, the stop time, device loss and a failed seek all release the player
 * through stop() and report to the Callback.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;

/**
 * Music playback panel with a seek slider.
 */
public final class MusicPlayerPanel extends TitledScreen implements KeyHandler, javax.microedition.media.PlayerListener {
    private Player player;
    private Callback listener;
    private long duration;
    /**
     * Start of the playback window in media time, read by play() and by both seek methods, so it
     * must be set before play().
     */
    public long startTime;
    private long seekStep; // ms to skip forward per key press
    private int sliderX;
    /**
     * Slider pixels per unit of media time, so that the slider travels the 167 - sliderWidth px
     * from x = 32 to x = 199 - sliderWidth.
     */
    private double sliderScale;
    private String mediaPath;
    private byte state;
    /**
     * Set to 1 by setDuration(). After that, play() keeps the given duration instead of the
     * player's own.
     */
    private byte durationSet;

    private static Image sliderImage;
    private static Image playerImage;
    private static int sliderY;
    private static int sliderWidth;
    /**
     * Furthest slider x drawn while playing. paint() never draws the slider left of it, and only
     * play() and seekBack() move it back.
     */
    public int sliderPosition = 0;

    static {
        try {
            sliderImage = Image.createImage("/images/slider.png");
        } catch (IOException ignored) {}
        try {
            playerImage = Image.createImage("/images/player.png");
        } catch (IOException ignored) {}
        // Centres the slider image vertically on y = 276.
        sliderY = 276 - sliderImage.getHeight() / 2;
        sliderWidth = sliderImage.getWidth();
    }

    public MusicPlayerPanel(Callback listener) {
        this.listener = listener;
        this.state = 3;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
        this.durationSet = 1;
    }

    public final void paint(Graphics g) {
        g.drawImage(playerImage, 19, 223, 20);
        if (state == 1) {
            // While playing, a sliderX smaller than the last drawn position is ignored, so the
            // drawn slider only advances.
            if (sliderX >= sliderPosition) {
                g.drawImage(sliderImage, sliderX, sliderY, 20);
                sliderPosition = sliderX;
            } else {
                g.drawImage(sliderImage, sliderPosition, sliderY, 20);
            }
        } else {
            // Outside playback the slider rests at the right end of its track.
            g.drawImage(sliderImage, 199 - sliderWidth, sliderY, 20);
        }
        // The position is recomputed after drawing, so each frame shows what the previous paint or
        // seek computed. getProgress() may also switch state to 2 here.
        updateSliderX();
        widgetManager.paint(g);
    }

    public final void paintContent(Graphics g) {
    }

    private void initTiming() {
        // With sliderWidth 17 and duration 5,000,000, the scale is 150 / 5,000,000 = 0.00003 px
        // per unit.
        sliderScale = (167.0 - sliderWidth) / duration;
        sliderX = 32;
        double rawStep = (double) duration * 0.1;
        // The step is a tenth of the duration but never below 300000. A duration of 2,000,000
        // gives 300000, and one of 5,000,000 gives 500000.
        seekStep = (rawStep > 300000.0) ? (long) rawStep : 300000L;
    }

    private void updateSliderX() {
        sliderX = 32 + (int) (sliderScale * getProgress());
    }

    /**
     * Returns 1 when playback started and 0 on most failures. It returns -1 when the media raised
     * a MediaException and the bundled theme sound cannot be prefetched either.
     */
    public final byte play(String path, boolean loop) {
        sliderPosition = 0;
        this.mediaPath = path;
        try {
            this.player = Media.createPlayer(this.mediaPath, true, loop);
        } catch (OutOfMemoryError e) {
            this.player = null;
            // After running out of memory, the reference is dropped and a collection is requested
            // before failure is reported.
            System.gc();
            state = 3;
            return 0;
        }
        if (this.player == null) {
            return 0;
        }
        try {
            this.player.prefetch();
            // Get duration if not already set
            long mediaDuration = this.player.getDuration();
            if (durationSet == 0) {
                duration = mediaDuration;
            }
            // Set initial position
            this.player.setMediaTime(startTime);
            // Set StopTimeControl
            StopTimeControl stopControl = (StopTimeControl) this.player.getControl("StopTimeControl");
            // Playback halts by itself at the end of the window, and playerUpdate() then receives
            // a stoppedAtTime event.
            stopControl.setStopTime(startTime + duration);
            // Must run after duration is final, because the scale and the step are derived from
            // it.
            initTiming();
            this.player.addPlayerListener(this);
            this.player.start();
            state = 1;
            return 1;
        } catch (MediaException e) {
            state = 3;
            this.player.deallocate();
            this.player.close();
            this.player = null;
            // Check whether the theme sound can still be prefetched
            Player fallback = null;
            try {
                fallback = Media.createPlayer("/sounds/theme.mid", false, false);
                if (fallback == null) {
                    return -1;
                }
                fallback.prefetch();
            } catch (MediaException e2) {
                fallback.deallocate();
                fallback.close();
                return -1;
            } catch (Exception e2) {
                fallback.deallocate();
                fallback.close();
                return 0;
            }
            fallback.deallocate();
            fallback.close();
            return 0;
        } catch (Exception e) {
            state = 3;
            this.player.deallocate();
            this.player.close();
            this.player = null;
            return 0;
        }
    }

    public final synchronized void stop() {
        if (player == null) return;
        // Only a started player needs stop(), but any player is deallocated and closed. Nulling
        // the field turns later calls into no-ops and makes playerUpdate() ignore late events.
        if (player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        player.deallocate();
        player.close();
        player = null;
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Forward seeking needs state 1. Backward seeking checks the player state itself.
            case -4: // KEY_RIGHT
                if (state == 1) seekForward();
                return;
            case -3: // KEY_LEFT
                seekBack();
                return;
            default:
                return;
        }
    }

    private synchronized void seekForward() {
        if (player == null || player.getState() != Player.STARTED) return;
        try {
            player.stop();
            long nextTime = nextSeekTime();
            // nextSeekTime() sets state 2 when the jump would land within one step of the end, and
            // playback then ends instead of seeking. With startTime 0, duration 5,000,000 and step
            // 500000, a press at 4,200,000 ends playback, while one at 3,000,000 seeks to
            // 3,500,000.
            if (state == 2) {
                notifyEnd();
            } else {
                player.setMediaTime(nextTime);
                StopTimeControl stopControl = (StopTimeControl) player.getControl("StopTimeControl");
                // The stop time is set again before each restart so that playback still halts at
                // the end of the window.
                stopControl.setStopTime(startTime + duration);
                player.start();
            }
        } catch (MediaException e) {
            notifyEnd();
        }
        updateSliderX();
    }

    private synchronized void seekBack() {
        if (player == null || player.getState() != Player.STARTED) return;
        try {
            long currentTime = player.getMediaTime();
            // Within the last step of the window the key does nothing.
            if (currentTime <= startTime + duration - seekStep) {
                player.stop();
                long seekTo = currentTime - seekStep;
                // The position is clamped to the window start. With startTime 0, step 500000 and
                // position 300000, it seeks to 0.
                if (seekTo <= startTime) seekTo = startTime;
                player.setMediaTime(seekTo);
                StopTimeControl stopControl = (StopTimeControl) player.getControl("StopTimeControl");
                stopControl.setStopTime(startTime + duration);
                player.start();
            }
        } catch (MediaException e) {
            notifyEnd();
        }
        // Resets the high-water mark to the new position so that paint() lets the slider move
        // left.
        sliderPosition = 32 + (int) (sliderScale * getProgress());
        updateSliderX();
    }

    /** Returns the next seek position in ms. */
    private long nextSeekTime() {
        long currentTime = player.getMediaTime();
        if (currentTime + seekStep >= startTime + duration - seekStep) {
            // Snaps the slider to the right end and marks the window as finished.
            sliderX = 199 - sliderWidth;
            sliderPosition = sliderX;
            state = 2;
            return startTime + duration;
        }
        return currentTime + seekStep;
    }

    /** Returns elapsed ms since start. */
    private synchronized long getProgress() {
        // Without a player the progress is 0, which puts the slider at x = 32.
        if (player == null) return 0;
        long currentTime = player.getMediaTime();
        // At or past the window end, reading the progress sets state 2 and caps the result at
        // duration.
        if (currentTime >= startTime + duration) {
            state = 2;
            return duration;
        }
        return currentTime - startTime;
    }

    public final void abort() {
        state = 3;
        stop();
    }

    public final void onHidden() {
        // Hiding is reported with false and does not stop playback here.
        listener.onInterrupted(false);
    }

    private void notifyUnavailable() {
        stop();
        state = 3;
        // Device loss is reported with true, unlike onHidden().
        listener.onInterrupted(true);
    }

    private void notifyEnd() {
        stop();
        state = 3;
        listener.onStop();
    }

    public final void playerUpdate(Player source, String event, Object data) {
        if (player == null) return;
        if (source == player) {
            // Events from any other player are ignored. Both end events take the same path as
            // notifyEnd().
            if (event == PlayerListener.END_OF_MEDIA || "stoppedAtTime".equals(event)) {
                stop();
                state = 3;
                listener.onStop();
            } else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
                notifyUnavailable();
            }
        }
    }
}
