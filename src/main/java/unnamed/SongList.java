package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

/**
 * Fixed-capacity container that holds metadata for user-selected tracks
 * (file path, resolved title and two long values per track).
 *
 * <p>Tracks may live on the internal file system or on a removable memory card.
 *
 * <h3>Drive detection</h3>
 * The separator character is taken from the {@code "file.separator"} system property.
 * Memory-card paths are identified by containing {@code "E:/"}.
 *
 * <h3>Persistence</h3>
 * Entries are serialised via {@link #writeState} / {@link #readState}.
 */
public final class SongList extends Persistable {
    /** Backing array; length equals {@code capacity}. */
    private TrackInfo[] songs;

    /** Number of tracks currently stored; in {@code [0, capacity]}. */
    public int count;

    /** Maximum number of tracks this container can hold. */
    public int capacity;

    /** First character of the {@code file.separator} system property. */
    private static char fileSeparator = System.getProperty("file.separator").charAt(0);

    /** Companion object whose {@code activeCount} mirrors {@link #count}. */
    private PlaylistIcons settings;

    /** Number of stored tracks whose paths originate from the memory card ({@code "E:/..."}). */
    private int memoryCardCount;

    /** Random source used for {@link #randomOffset}. */
    public Random random;


    /**
     * Creates a new, empty song list.
     *
     * @param slotCapacity maximum number of tracks to store
     * @param settings     companion object used to sync track counts
     */
    public SongList(int slotCapacity, PlaylistIcons settings) {
        // Every slot starts null; count marks how many of the slots hold tracks.
        this.capacity = slotCapacity;
        this.songs = new TrackInfo[this.capacity];
        this.count = 0;
        this.settings = settings;
    }

    /**
     * Binds a companion {@link PlaylistIcons} and immediately synchronises its
     * {@code activeCount} with the current {@link #count}.
     *
     * @param settings the companion object to attach
     */
    public final void attachSettings(PlaylistIcons settings) {
        this.settings = settings;
        // settings must be non-null here and in every method that writes activeCount.
        this.settings.activeCount = this.count;
    }

    /**
     * Attempts to add the track at {@code path} to the list.
     *
     * <p>Acquires a {@link Player} for the path and reads its
     * duration.  The following return codes are defined:
     * <ul>
     *   <li>{@code 0}  – success</li>
     *   <li>{@code -1} – duplicate path or duplicate resolved title</li>
     *   <li>{@code -2} – clip is shorter than 10 seconds</li>
     *   <li>{@code -3} – unplayable file (non-audio or read error)</li>
     *   <li>{@code -5} – even the built-in theme cannot be prefetched</li>
     * </ul>
     *
     * @param path absolute path to the audio file
     * @return 0 on success, negative error code on failure
     */
    public final byte addSong(String path) {
        Player player = null;
        byte result;
        // A path duplicate is rejected before any Player is created, so nothing needs releasing.
        if (this.containsPath(path)) {
            // Reject exact path duplicates immediately.
            return -1;
        }
        player = Media.createPlayer(path, false, true);
        if (player == null) {
            return -3; // unplayable
        }
        try {
            // Metadata and duration are read only after prefetch; a failure here goes to the
            // MediaException branch.
            player.prefetch();
            String title = readTitle(player, path);
            if (containsTitle(title)) {
                // Reject files that resolve to an already-present title.
                result = -1;
            } else {
                long duration = player.getDuration();
                // getDuration is in microseconds, so 10,000,000 is 10 s. An unknown duration (-1)
                // is also below this and gives -2.
                if (duration < 10000000L) {
                    // Clip is shorter than 10 s.
                    result = -2;
                } else {
                    long startOffset = randomOffset(duration);
                    long lastModified = getLastModified(path);
                    // When the list is already full this store throws, and the generic catch turns
                    // that into -3.
                    this.songs[this.count] = new TrackInfo(path, title, lastModified, startOffset);
                    this.count++;
                    // Count songs stored on the memory card.
                    if (path.indexOf("E:/") != -1) {
                        this.memoryCardCount++;
                    }
                    // Sync activeCount only while FileManager is not busy.
                    FileManager.getInstance();
                    // While FileManager is busy activeCount stays stale; removeSong and setCount
                    // sync it without this check.
                    if (!FileManager.isBusy()) {
                        this.settings.activeCount = this.count;
                    }
                    result = 0;
                }
            }
        } catch (MediaException e) {
            // Release the failed player and probe with the builtin theme to determine
            // whether playback works at all.
            player.deallocate();
            player.close();
            player = null;
            try {
                // The probe separates a bad file (-3) from playback being unavailable (-5).
                player = Media.createPlayer("/sounds/theme.mid", false, false);
                player.prefetch();
                result = -3;
            } catch (MediaException e2) {
                // Builtin theme also failed: playback is unavailable altogether.
                FileManager.busy = false;
                result = -5;
            } catch (Exception e2) {
                // Non-media exception with builtin theme; treat as general failure.
                result = -3;
            }
        } catch (Exception e) {
            result = -3;
        } finally {
            if (player != null) {
                player.deallocate();
                player.close();
                System.gc(); // encourage GC to reclaim audio buffer memory
            }
        }
        return result;
    }

    /**
     * Re-validates every track in the list.  For each track calls
     * {@link #validateSong(TrackInfo, int)}; a non-zero result removes the track.
     *
     * <p>If playback is unavailable altogether ({@code -5}), that code is
     * returned immediately and validation stops.
     *
     * @return {@code 0} if the list is full after validation,
     *         {@code -5} if playback is unavailable,
     *         {@code -3} otherwise
     */
    public final byte validateAll() {
        try {
            for (int i = 0; i < this.count; i++) {
                byte result = validateSong(this.songs[i], i);
                if (result == -5) {
                    // Entries removed before this point stay removed.
                    return result; // propagate immediately
                }
                if (result != 0) {
                    this.removeSong(i); // evict the invalid entry
                    // Worked example: after removing index 2 the old index 3 is now at 2, and the
                    // decrement makes the loop check slot 2 again.
                    i--; // the next entry has moved into this slot
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
        // A list that validates cleanly but has fewer than capacity tracks still returns -3.
        return (byte) (this.count == this.capacity ? 0 : -3);
    }

    /**
     * Removes the entry at {@code index} by shifting subsequent entries down by one.
     * Decrements {@link #count} and syncs {@code activeCount} in settings.
     *
     * @param index position to remove (0-based)
     */
    private void removeSong(int index) {
        // This is the same "E:/" test addSong used.
        String path = this.songs[index].path;
        if (path.indexOf("E:/") != -1) {
            this.memoryCardCount--;
        }
        // The last occupied slot keeps its old reference after the shift; only count marks the
        // end.
        for (int i = index; i < this.count - 1; i++) {
            this.songs[i] = this.songs[i + 1];
        }
        this.count--;
        this.settings.activeCount = this.count;
    }

    /**
     * Returns a snapshot array of all resolved display titles
     * (held in {@code songs[i].title}).
     *
     * @return array of length {@code capacity}
     */
    public final String[] getTitles() {
        // Every slot up to capacity is read, so all slots must hold a TrackInfo; a null slot
        // throws NullPointerException.
        String[] result = new String[capacity];
        for (int i = 0; i < this.songs.length; i++) {
            result[i] = this.songs[i].title;
        }
        return result;
    }

    /**
     * Returns a snapshot array of all stored file paths
     * (held in {@code songs[i].path}).
     *
     * @return array of length {@code capacity}
     */
    public final String[] getPaths() {
        String[] result = new String[capacity];
        for (int i = 0; i < this.songs.length; i++) {
            result[i] = this.songs[i].path;
        }
        return result;
    }

    /**
     * Returns a snapshot array of the {@code startOffset} value of every slot.
     *
     * @return array of length {@code capacity}
     */
    public final long[] getStartOffsets() {
        long[] result = new long[capacity];
        for (int i = 0; i < result.length; i++) {
            result[i] = this.songs[i].startOffset;
        }
        return result;
    }

    /**
     * Returns the {@code startOffset} field for the track at {@code index}.
     *
     * @param index position in the song list
     * @return the stored {@code startOffset} value
     */
    public final long getStartOffset(int index) {
        return this.songs[index].startOffset;
    }

    /**
     * Returns the raw file path of the track at {@code index}.
     *
     * @param index position in the song list
     * @return absolute file path
     */
    public final String getPath(int index) {
        return this.songs[index].path;
    }

    /**
     * Re-opens a {@link Player} for {@code track} and checks:
     * <ol>
     *   <li>That the raw path resolves to a readable audio file.</li>
     *   <li>That the resolved title does not duplicate another song in the list.</li>
     *   <li>That the clip duration is at least 10 seconds.</li>
     * </ol>
     *
     * <p>On success, {@code track.title} is updated to the title returned by {@link #readTitle}.
     *
     * @param track the entry to validate (modified in place on success)
     * @param index position of {@code track} in {@link #songs} (excluded from duplicate scan)
     * @return 0 on success, negative code on failure ({@code -3} or {@code -5})
     */
    private byte validateSong(TrackInfo track, int index) {
        Player player = null;
        byte result;

        player = Media.createPlayer(track.path, false, true);
        if (player == null) {
            return -3;
        }
        try {
            player.prefetch();
            String resolvedTitle = readTitle(player, track.path);

            // Duplicate-title check across all other entries.
            boolean duplicate = false;
            for (int i = 0; i < this.count; i++) {
                // The entry's own index is skipped so it never matches itself. Worked example: if
                // A and B both resolve to "X", A is found to duplicate B and is removed; B is then
                // checked alone and kept.
                if (this.songs[i].title.equals(resolvedTitle) && i != index) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                // Duplicates give -3 here, not -1 as in addSong, so validateAll removes them.
                return -3;
            }
            if (player.getDuration() < 10000000L) {
                return -3;
            }
            // Store the freshly resolved title.
            track.title = resolvedTitle;
            result = 0;
        } catch (MediaException e) {
            player.deallocate();
            player.close();
            player = null;
            try {
                player = Media.createPlayer("/sounds/theme.mid", false, false);
                player.prefetch();
                result = -3;
            } catch (MediaException e2) {
                result = -5;
            } catch (Exception e2) {
                result = -3;
            }
        } catch (Exception e) {
            result = -3;
        } finally {
            if (player != null) {
                player.deallocate();
                player.close();
            }
        }
        return result;
    }

    /**
     * Extracts the human-readable title from a prefetched {@link Player}.
     *
     * <p>Resolution order:
     * <ol>
     *   <li>{@linkplain MetaDataControl Metadata} {@code "title"} key, if present and non-empty.</li>
     *   <li>Last path segment after the final {@code '/'} (for {@code /sounds/} resources)
     *       or {@link #fileSeparator}.</li>
     * </ol>
     *
     * @param player the prefetched media player
     * @param path   original file path used as a fallback for the filename
     * @return resolved title string
     * @throws Exception declared for callers
     */
    private static String readTitle(Player player, String path) throws Exception {
        MetaDataControl meta = null;
        String title = null;
        String resolvedTitle;

        // A Player without a metadata control falls through to the file name.
        if ((meta = (MetaDataControl)player.getControl("MetaDataControl")) != null) {
            title = meta.getKeyValue("title");
        }
        // A whitespace-only metadata title counts as missing.
        if (title != null && title.trim().length() != 0) {
            // Metadata title present and non-blank.
            resolvedTitle = title.trim();
        } else if (path.startsWith("/sounds/")) {
            // Resource paths always use '/' as separator.
            resolvedTitle = path.substring(path.lastIndexOf('/') + 1);
        } else {
            // Last segment of the file path (after the last separator).
            resolvedTitle = path.substring(path.lastIndexOf(fileSeparator) + 1);
        }
        return resolvedTitle;
    }

    /**
     * Returns a random offset within {@code duration} such that a
     * 10-second clip starting there stays within bounds.
     *
     * @param duration clip duration in microseconds
     * @return random microsecond offset in {@code [0, duration - 10000000)}
     */
    private long randomOffset(long duration) {
        // The generator is reseeded on every call, so two calls within the same millisecond give
        // the same offset.
        this.random = new Random(System.currentTimeMillis());
        long offset = 0L;
        // addSong calls this only when duration is at least 10 s, so bound is never negative.
        long bound = duration - 10000000L;
        // Returning early avoids a remainder by zero.
        if (bound == 0L) {
            return 0L;
        }
        long result;
        // Worked example: a 25 s clip gives bound 15,000,000 µs and an offset in [0, 15,000,000).
        while ((result=Math.abs(this.random.nextLong() % bound)) >= bound) {}
        // The offset stays within [0, bound).
        return result;
    }

    /**
     * Returns the file's last-modified time via the JSR-75 file API.
     *
     * <ol>
     *   <li>Try opening the path directly.</li>
     *   <li>If a {@link SecurityException} occurs, retry with the DRM query string appended
     *       ({@code "?drm=dec+play+preview"}).</li>
     *   <li>Throws on any remaining {@link IOException}/{@link Exception}.</li>
     * </ol>
     *
     * <p>For paths starting with {@code "/sounds/"} returns {@code 0} (no file API call needed).
     *
     * @param path absolute file path
     * @return last-modified time, or 0 for {@code /sounds/} resources
     * @throws IOException   if the file cannot be opened for any non-security reason
     * @throws Exception     for any other unexpected failure
     */
    private static long getLastModified(String path) throws IOException, Exception {
        if (path.startsWith("/sounds/")) {
            return 0L;
        }
        FileConnection fc = null;
        long lastModified = 0L;
        try {
            try {
                // Mode 1 is Connector.READ.
                fc = (FileConnection)Connector.open(path, 1);
            } catch (SecurityException e) {
                // Retry with the DRM preview query string.
                fc = (FileConnection)Connector.open(path.concat("?drm=dec+play+preview"), 1);
            }
            lastModified = fc.lastModified();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            if (fc != null) {
                try {
                    // A failure to close is ignored so it cannot hide the timestamp already read.
                    fc.close();
                } catch (IOException e) {}
            }
        }
        return lastModified;
    }

    /**
     * Serialises all {@link #capacity} slots through {@code stream} using
     * {@link DataOutputStream#writeUTF} / {@link DataOutputStream#writeLong}.
     *
     * @param stream destination data stream
     */
    public final void writeState(DataOutputStream stream) {
        try {
            // The per-slot order is path, lastModified, title, startOffset, and readState must read
            // in the same order. An IOException stops the write part-way, with no error reported.
            for (int i = 0; i < this.capacity; i++) {
                TrackInfo info = this.songs[i];
                stream.writeUTF(info.path);
                stream.writeLong(info.lastModified);
                stream.writeUTF(info.title);
                stream.writeLong(info.startOffset);
            }
        } catch (IOException e) {}
    }

    /**
     * Deserialises {@link #capacity} slots from {@code stream}, populating
     * {@link #songs} and incrementing {@link #count} for each slot read.
     *
     * <p>Memory-card tracks are counted by checking whether the path contains
     * {@code "E:/"}, as in {@link #addSong}.
     *
     * @param stream source data stream
     */
    public final void readState(DataInputStream stream) {
        try {
            // count is added to, not reset, so it must be 0 before reading. An IOException such as
            // end of stream stops the loop, leaving only the slots read so far counted.
            for (int i = 0; i < this.capacity; i++) {
                TrackInfo info = new TrackInfo();
                info.path = stream.readUTF();
                info.lastModified = stream.readLong();
                info.title = stream.readUTF();
                info.startOffset = stream.readLong();
                this.songs[i] = info;
                this.count++;
                if (info.path.indexOf("E:/") != -1) {
                    this.memoryCardCount++;
                }
            }
        } catch (IOException e) {}
    }

    /**
     * Returns {@code true} if any stored track has the same raw path as {@code path}.
     *
     * @param path candidate absolute file path
     * @return {@code true} if the path is already present
     */
    private boolean containsPath(String path) {
        boolean found = false;
        for (int i = 0; i < this.count; i++) {
            if (this.songs[i].path.equals(path)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns {@code true} if any stored track compares String-equal to {@code title}.
     *
     * <p>Used to detect two different files that resolve to the same human-readable name.
     *
     * @param title resolved title string
     * @return {@code true} if the title is already present
     */
    private boolean containsTitle(String title) {
        boolean found = false;
        for (int i = 0; i < this.count; i++) {
            if (this.songs[i].title.equals(title)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sets {@link #count} directly and syncs {@code activeCount} in settings.
     *
     * @param count new count value
     */
    public final void setCount(int count) {
        this.count = count;
        this.settings.activeCount = this.count;
    }

    /**
     * Returns {@code true} if any stored track originates from the memory card.
     *
     * @return {@code true} if {@link #memoryCardCount} {@code != 0}
     */
    public final boolean hasMemoryCardSongs() {
        return this.memoryCardCount == 0 ? false : true;
    }
}
