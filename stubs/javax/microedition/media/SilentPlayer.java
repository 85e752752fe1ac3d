/*
 * Part of the stand-in for the phone's media engine (see Manager): the Player it returns. It plays
 * silently on a clock, so no sound device is needed. The duration and the title come from the
 * file itself: MIDI through javax.sound.midi (title: the first track's track-name meta event 0x03,
 * else its first text event), other content through javax.sound.sampled's file readers (WAV; MP3
 * only where a decoder is on the class path; WAV title: LIST/INFO INAM). Content they cannot read
 * answers MediaException, as a phone does. States and listener events (STARTED, STOPPED,
 * "stoppedAtTime", END_OF_MEDIA, VOLUME_CHANGED, CLOSED) follow JSR-135; events are delivered on
 * one daemon thread shared by all players, in order.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Unlike a device player, nothing is rendered: start only runs a clock from System.nanoTime, and
 * the end of the media, the stop time and looping are driven by tasks scheduled on the shared
 * event thread.
 */
final class SilentPlayer implements Player {
    /** JSR-135's StopTimeControl.RESET: no stop time. */
    private static final long RESET = Long.MAX_VALUE;
    /** JSR-135's PlayerListener.STOPPED_AT_TIME, which MicroEmulator's PlayerListener lacks. */
    private static final String STOPPED_AT_TIME = "stoppedAtTime";

    private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "MMAPI events");
        t.setDaemon(true);
        return t;
    });

    private final String type;
    private final long duration;
    private final String title;
    private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Control[] controls = { new Volume(), new StopTime(), new MetaData() };

    private int state = UNREALIZED;
    /** Media time (microseconds) at anchor; while STARTED the clock runs from there. */
    private long mediaTime;
    private long anchor;
    private long stopTime = RESET;
    private int loopCount = 1;
    private int loopsDone;
    private int level = 100;
    private boolean muted;
    private ScheduledFuture<?> clock;

    SilentPlayer(byte[] data, String type) throws MediaException {
        try {
            if (data.length >= 4 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("MThd")) {
                Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
                this.duration = sequence.getMicrosecondLength();
                this.title = midiTitle(sequence);
                this.type = type != null ? type : "audio/midi";
            } else {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
                Object micros = format.properties().get("duration");
                float rate = format.getFormat().getFrameRate();
                if (micros instanceof Long) {
                    this.duration = ((Long) micros).longValue();
                } else if (format.getFrameLength() != AudioSystem.NOT_SPECIFIED && rate > 0) {
                    this.duration = (long) (format.getFrameLength() * 1000000.0 / rate);
                } else {
                    this.duration = TIME_UNKNOWN;
                }
                Object name = format.properties().get("title");
                this.title = name instanceof String ? (String) name : riffTitle(data);
                this.type = type != null ? type
                        : format.getType() == AudioFileFormat.Type.WAVE ? "audio/x-wav" : "audio/" + format.getType().getExtension();
            }
        } catch (InvalidMidiDataException | UnsupportedAudioFileException | IOException e) {
            throw new MediaException("Unsupported content: " + e.getMessage());
        }
    }

    private static String midiTitle(Sequence sequence) {
        Track[] tracks = sequence.getTracks();
        String text = null;
        for (int i = 0; tracks.length > 0 && i < tracks[0].size(); i++) {
            MidiMessage message = tracks[0].get(i).getMessage();
            if (message instanceof MetaMessage) {
                MetaMessage meta = (MetaMessage) message;
                String value = new String(meta.getData(), StandardCharsets.UTF_8);
                if (meta.getType() == 0x03) {
                    return value;
                } else if (meta.getType() == 0x01 && text == null) {
                    text = value;
                }
            }
        }
        return text;
    }

    /** The INAM entry of a RIFF file's LIST/INFO chunk, or null. */
    private static String riffTitle(byte[] d) {
        if (d.length < 12 || !new String(d, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            return null;
        }
        for (int i = 12, size; i + 8 <= d.length && (size = le32(d, i + 4)) >= 0; i += 8 + size + (size & 1)) {
            if (new String(d, i, 4, StandardCharsets.ISO_8859_1).equals("LIST") && i + 12 <= d.length
                    && new String(d, i + 8, 4, StandardCharsets.ISO_8859_1).equals("INFO")) {
                int end = (int) Math.min(d.length, (long) i + 8 + size);
                for (int j = i + 12, n; j + 8 <= end && (n = le32(d, j + 4)) >= 0; j += 8 + n + (n & 1)) {
                    if (new String(d, j, 4, StandardCharsets.ISO_8859_1).equals("INAM")) {
                        return new String(d, j + 8, Math.min(n, end - j - 8), StandardCharsets.ISO_8859_1).trim();
                    }
                }
            }
        }
        return null;
    }

    private static int le32(byte[] d, int i) {
        return (d[i] & 0xFF) | (d[i + 1] & 0xFF) << 8 | (d[i + 2] & 0xFF) << 16 | (d[i + 3] & 0xFF) << 24;
    }

    public synchronized void realize() throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        // At the end of the media, start plays again from the beginning.
        if (duration != TIME_UNKNOWN && mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        anchor = System.nanoTime();
        schedule();
        post(PlayerListener.STARTED, Long.valueOf(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        checkClosed();
        if (state == STARTED) {
            halt();
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkClosed();
        if (state == STARTED) {
            halt();
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            cancelClock();
            state = CLOSED;
            post(PlayerListener.CLOSED, null);
        }
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
        anchor = System.nanoTime();
        schedule();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkClosed();
        return state == STARTED ? now() : mediaTime;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkClosed();
        return state == UNREALIZED ? TIME_UNKNOWN : duration;
    }

    public synchronized String getContentType() {
        checkClosed();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        checkClosed();
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("count is 0");
        }
        loopCount = count;
        loopsDone = 0;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkClosed();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkClosed();
        listeners.remove(listener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return controls.clone();
    }

    /**
     * A null controlType throws NullPointerException from substring here, where JSR-135 specifies
     * IllegalArgumentException; any package prefix is also dropped, so only the simple name picks
     * the control.
     */
    public synchronized Control getControl(String controlType) {
        checkRealized();
        String name = controlType.substring(controlType.lastIndexOf('.') + 1);
        for (int i = 0; i < controls.length; i++) {
            if (controls[i].getClass().getInterfaces()[0].getSimpleName().equals(name)) {
                return controls[i];
            }
        }
        return null;
    }

    private void checkClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void checkRealized() {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
    }

    /** Where the clock stops next: the stop time or the end of the media. */
    private long limit() {
        return Math.min(stopTime, duration == TIME_UNKNOWN ? RESET : duration);
    }

    private long now() {
        long elapsed = mediaTime + (System.nanoTime() - anchor) / 1000;
        return Math.min(elapsed, Math.max(limit(), mediaTime));
    }

    /** Stops the clock where it is; the player is PREFETCHED afterwards. */
    private void halt() {
        mediaTime = now();
        state = PREFETCHED;
        cancelClock();
    }

    private void cancelClock() {
        if (clock != null) {
            clock.cancel(false);
            clock = null;
        }
    }

    private void schedule() {
        cancelClock();
        if (state == STARTED && limit() != RESET) {
            clock = EVENTS.schedule(this::tick, Math.max(0, limit() - now()), TimeUnit.MICROSECONDS);
        }
    }

    private synchronized void tick() {
        if (state != STARTED) {
            return;
        }
        long t = now();
        if (stopTime != RESET && t >= stopTime) {
            halt();
            stopTime = RESET;
            post(STOPPED_AT_TIME, Long.valueOf(mediaTime));
        } else if (duration != TIME_UNKNOWN && t >= duration) {
            loopsDone++;
            post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
            if (loopCount == -1 || loopsDone < loopCount) {
                mediaTime = 0;
                anchor = System.nanoTime();
                schedule();
                post(PlayerListener.STARTED, Long.valueOf(0));
            } else {
                loopsDone = 0;
                halt();
            }
        } else {
            schedule();
        }
    }

    private void post(final String event, final Object data) {
        EVENTS.execute(() -> {
            for (PlayerListener listener : listeners) {
                try {
                    listener.playerUpdate(this, event, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Level and mute are only stored and reported as VOLUME_CHANGED; with no audio output they
     * change nothing that can be heard.
     */
    private final class Volume implements VolumeControl {
        public void setMute(boolean mute) {
            synchronized (SilentPlayer.this) {
                if (muted != mute) {
                    muted = mute;
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
            }
        }

        public boolean isMuted() {
            synchronized (SilentPlayer.this) {
                return muted;
            }
        }

        public int setLevel(int newLevel) {
            synchronized (SilentPlayer.this) {
                newLevel = Math.max(0, Math.min(100, newLevel));
                if (level != newLevel) {
                    level = newLevel;
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
                return level;
            }
        }

        public int getLevel() {
            synchronized (SilentPlayer.this) {
                return level;
            }
        }
    }

    private final class StopTime implements StopTimeControl {
        public void setStopTime(long time) {
            synchronized (SilentPlayer.this) {
                if (state == STARTED && stopTime != RESET) {
                    throw new IllegalStateException("Stop time already set");
                }
                stopTime = time;
                schedule();
            }
        }
    }

    private final class MetaData implements MetaDataControl {
        public String getKeyValue(String key) {
            if (key == null) {
                throw new IllegalArgumentException("key is null");
            }
            return "title".equals(key) ? title : null;
        }
    }
}
