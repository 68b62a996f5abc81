/*
 * Video device stand-in. Replaces MicroEmulator 2.0.4's javax.microedition.media.Manager (so it
 * must come BEFORE the MicroEmulator jar on the classpath), whose createPlayer(String) returns null
 * for every locator and which has no video. What MicroEmulator's Manager offers stays as it was:
 * createPlayer(InputStream, type) for wav/au/mp3/midi streams and playTone.
 * Added: createPlayer for file:// and rtsp:// locators, giving a DevicePlayer that goes through
 * the MMAPI player states and events, keeps media time by the clock and offers VideoControl and
 * VolumeControl. It decodes nothing: a file clip lasts as long as its bytes take at 64 kbit/s,
 * an rtsp stream has no known duration.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    /** Content types the device plays from files, with the aliases phones report for them. */
    private static final String[] TYPES = {"video/3gpp", "video/3gp", "video/mp4", "audio/x-wav", "audio/wav",
            "audio/midi", "audio/mid", "audio/mpeg", "audio/mp3"};

    /** File extension and content type pairs of the files the device takes. */
    private static final String[] FILE_TYPES = {".3gp", "video/3gpp", ".3gpp", "video/3gpp", ".mp4", "video/mp4",
            ".wav", "audio/x-wav", ".mid", "audio/midi", ".midi", "audio/midi", ".mp3", "audio/mpeg"};

    private static Timer clock;

    /**
     * Content types of the given protocol: every type for "file" (or null), the video types for
     * "rtsp", none for others.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        boolean file = protocol == null || protocol.equals("file");
        if (!file && !"rtsp".equals(protocol)) {
            return new String[0];
        }
        Vector types = new Vector();
        for (int i = 0; i < TYPES.length; i++) {
            if (file || TYPES[i].startsWith("video/")) {
                types.addElement(TYPES[i]);
            }
        }
        String[] result = new String[types.size()];
        types.copyInto(result);
        return result;
    }

    /**
     * Protocols for the given content type: file and rtsp for video (and for null), file for the
     * other known types, none for others.
     */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null || contentType.startsWith("video/")) {
            return contentType == null || isKnownType(contentType) ? new String[] {"file", "rtsp"} : new String[0];
        }
        return isKnownType(contentType) ? new String[] {"file"} : new String[0];
    }

    /**
     * A file:// locator must name an existing file of a known extension (MediaException
     * otherwise); rtsp:// locators are taken as they are; other locators are not supported.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        String lower = locator.toLowerCase();
        DevicePlayer player;
        if (lower.startsWith("file://")) {
            String type = null;
            for (int i = 0; i < FILE_TYPES.length; i += 2) {
                if (lower.endsWith(FILE_TYPES[i])) {
                    type = FILE_TYPES[i + 1];
                }
            }
            if (type == null) {
                throw new MediaException("unsupported content type: " + locator);
            }
            FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
            try {
                if (!file.exists() || file.isDirectory()) {
                    throw new MediaException("no such media file: " + locator);
                }
                // A real player takes the clip's own length; here it is guessed from size: 64
                // kbit/s is 8000 bytes a second, so 125 microseconds a byte, and 16000 bytes last
                // 2 seconds.
                player = new DevicePlayer(type, file.fileSize() * 125L);
            } finally {
                file.close();
            }
        } else if (lower.startsWith("rtsp://")) {
            player = new DevicePlayer("video/3gpp", Player.TIME_UNKNOWN);
        } else {
            throw new MediaException("unsupported locator: " + locator);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // An unsupported type gives null in this stub; the MMAPI Manager throws MediaException
        // instead.
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }

    private static boolean isKnownType(String contentType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(contentType)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Timer clock() {
        if (clock == null) {
            clock = new Timer(true);
        }
        return clock;
    }

    /**
     * The stand-in player. Events from calls (started, stopped, closed, volumeChanged) reach the
     * listeners on the calling thread; endOfMedia comes from the clock thread. Times are in
     * microseconds.
     */
    public static final class DevicePlayer implements Player, VideoControl, VolumeControl {
        private final String contentType;
        private final long duration;
        private final Vector listeners = new Vector();
        private int state = UNREALIZED;
        private long mediaTime;
        private long startedAt;
        private int loopCount = 1;
        private int loopsLeft = 1;
        private TimerTask endTask;
        private int displayMode;
        private boolean visible;
        private int x;
        private int y;
        private int width = 176;
        private int height = 144;
        private int level = 100;
        private boolean muted;

        DevicePlayer(String contentType, long duration) {
            this.contentType = contentType;
            this.duration = duration;
        }

        public synchronized void realize() throws MediaException {
            checkOpen();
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

        public void start() throws MediaException {
            long at;
            synchronized (this) {
                prefetch();
                if (state == STARTED) {
                    return;
                }
                if (duration != TIME_UNKNOWN && mediaTime >= duration) {
                    mediaTime = 0;
                }
                state = STARTED;
                startedAt = System.currentTimeMillis();
                scheduleEnd();
                at = mediaTime;
            }
            fire(PlayerListener.STARTED, new Long(at));
        }

        public void stop() throws MediaException {
            long at;
            synchronized (this) {
                checkOpen();
                if (state != STARTED) {
                    return;
                }
                mediaTime = getMediaTime();
                state = PREFETCHED;
                cancelEnd();
                at = mediaTime;
            }
            fire(PlayerListener.STOPPED, new Long(at));
        }

        public void deallocate() {
            try {
                stop();
            } catch (MediaException e) {
                // stop of an open player does not fail
            }
            synchronized (this) {
                if (state == PREFETCHED) {
                    state = REALIZED;
                }
            }
        }

        public void close() {
            synchronized (this) {
                if (state == CLOSED) {
                    return;
                }
                cancelEnd();
                state = CLOSED;
            }
            MIDletBridge.removeMediaPlayer(this);
            fire(PlayerListener.CLOSED, null);
        }

        /**
         * Times below 0 become 0 and times past a known duration the duration.
         */
        public synchronized long setMediaTime(long time) throws MediaException {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException("player not realized");
            }
            if (time < 0) {
                time = 0;
            }
            if (duration != TIME_UNKNOWN && time > duration) {
                time = duration;
            }
            mediaTime = time;
            if (state == STARTED) {
                startedAt = System.currentTimeMillis();
                scheduleEnd();
            }
            return time;
        }

        public synchronized long getMediaTime() {
            // A closed player gives TIME_UNKNOWN in this stub, where MMAPI throws
            // IllegalStateException.
            if (state == CLOSED) {
                return TIME_UNKNOWN;
            }
            long time = mediaTime;
            if (state == STARTED) {
                time += (System.currentTimeMillis() - startedAt) * 1000L;
            }
            return duration != TIME_UNKNOWN && time > duration ? duration : time;
        }

        public synchronized int getState() {
            return state;
        }

        /**
         * The duration comes back even when closed in this stub; MMAPI throws
         * IllegalStateException on a closed player.
         */
        public long getDuration() {
            return duration;
        }

        public synchronized String getContentType() {
            checkRealized();
            return contentType;
        }

        /**
         * count plays of the clip, -1 for ever.
         */
        public synchronized void setLoopCount(int count) {
            if (count == 0 || count < -1) {
                throw new IllegalArgumentException("loop count: " + count);
            }
            if (state == STARTED || state == CLOSED) {
                throw new IllegalStateException("player started or closed");
            }
            loopCount = count;
            loopsLeft = count;
        }

        /**
         * There is no closed-state check in this stub; MMAPI throws IllegalStateException when a
         * closed player takes a listener.
         */
        public void addPlayerListener(PlayerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        public synchronized Control[] getControls() {
            checkRealized();
            return contentType.startsWith("video/") ? new Control[] {(VideoControl) this, (VolumeControl) this}
                    : new Control[] {(VolumeControl) this};
        }

        /**
         * "VideoControl" (video content only) and "VolumeControl", with or without their package.
         */
        public synchronized Control getControl(String type) {
            checkRealized();
            // A null type fails with NullPointerException in this stub; MMAPI throws
            // IllegalArgumentException.
            String name = type.startsWith("javax.microedition.media.control.") ? type.substring(33) : type;
            if (name.equals("VideoControl") && contentType.startsWith("video/")) {
                return (VideoControl) this;
            } else if (name.equals("VolumeControl")) {
                return (VolumeControl) this;
            }
            return null;
        }

        /**
         * Only mode 1 (USE_DIRECT_VIDEO) with a canvas is offered; the bits from bit 4 up carry the
         * device's picture transform and are kept as given (see getDisplayMode).
         */
        public synchronized Object initDisplayMode(int mode, Object canvas) {
            if (displayMode != 0) {
                throw new IllegalStateException("display mode already set");
            }
            // Any non-null object passes as the canvas in this stub; MMAPI needs a Canvas for
            // USE_DIRECT_VIDEO and rejects others with IllegalArgumentException.
            if ((mode & 15) != 1 || canvas == null) {
                throw new IllegalArgumentException("unsupported display mode: " + mode);
            }
            displayMode = mode;
            return null;
        }

        /** The mode given to initDisplayMode; 0 before. */
        public synchronized int getDisplayMode() {
            return displayMode;
        }

        public synchronized void setDisplayLocation(int x, int y) {
            checkDisplay();
            this.x = x;
            this.y = y;
        }

        public synchronized void setDisplaySize(int width, int height) throws MediaException {
            checkDisplay();
            // A zero size passes in this stub; MMAPI rejects sizes that are not positive.
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("display size: " + width + "x" + height);
            }
            this.width = width;
            this.height = height;
        }

        public synchronized void setVisible(boolean visible) {
            checkDisplay();
            this.visible = visible;
        }

        public synchronized boolean isVisible() {
            return visible;
        }

        public synchronized int getDisplayX() {
            return x;
        }

        public synchronized int getDisplayY() {
            return y;
        }

        public synchronized int getDisplayWidth() {
            return width;
        }

        public synchronized int getDisplayHeight() {
            return height;
        }

        /** Levels are kept in 0..100; a change is reported as volumeChanged. */
        public int setLevel(int level) {
            int set = level < 0 ? 0 : level > 100 ? 100 : level;
            boolean changed;
            synchronized (this) {
                changed = this.level != set;
                this.level = set;
            }
            if (changed) {
                fire(PlayerListener.VOLUME_CHANGED, this);
            }
            return set;
        }

        public synchronized int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            boolean changed;
            synchronized (this) {
                changed = muted != mute;
                muted = mute;
            }
            if (changed) {
                fire(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public synchronized boolean isMuted() {
            return muted;
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("player closed");
            }
        }

        private void checkRealized() {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException("player not realized");
            }
        }

        private void checkDisplay() {
            if (displayMode == 0) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        // Called with the lock held while started: the end of the clip is due after what is left.
        private void scheduleEnd() {
            cancelEnd();
            if (duration == TIME_UNKNOWN) {
                return;
            }
            endTask = new TimerTask() {
                public void run() {
                    reachEnd(this);
                }
            };
            clock().schedule(endTask, Math.max(0L, (duration - mediaTime) / 1000L));
        }

        private void cancelEnd() {
            if (endTask != null) {
                endTask.cancel();
                endTask = null;
            }
        }

        // The clip plays again while loops are left; otherwise the player is stopped at the end.
        private void reachEnd(TimerTask task) {
            synchronized (this) {
                if (task != endTask || state != STARTED) {
                    return;
                }
                endTask = null;
                if (loopCount == -1 || --loopsLeft > 0) {
                    mediaTime = 0;
                    startedAt = System.currentTimeMillis();
                    scheduleEnd();
                } else {
                    loopsLeft = loopCount;
                    mediaTime = duration;
                    state = PREFETCHED;
                }
            }
            fire(PlayerListener.END_OF_MEDIA, new Long(duration));
        }

        private void fire(String event, Object data) {
            PlayerListener[] copy = new PlayerListener[listeners.size()];
            listeners.copyInto(copy);
            for (int i = 0; i < copy.length; i++) {
                copy[i].playerUpdate(this, event, data);
            }
        }
    }
}
