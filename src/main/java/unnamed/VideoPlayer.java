/*
 * Drives an MMAPI Player that shows video on a VideoCanvas and reports its progress to a
 * MediaListener as integer codes. open turns a URL into a locator and, when no player exists yet,
 * starts a loader thread. That thread resolves the locator; creates, realizes, prefetches and
 * starts the player; and binds its VideoControl to the canvas. Player events and this class's own
 * failure strings all pass through playerUpdate, which maps them to listener codes and shows or
 * hides the video. Geometry and rotation are stored and applied once a VideoControl exists, and
 * close shares the instance lock with the loader's player assignment.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class VideoPlayer implements PlayerListener {
    private Player player;
    private VideoControl videoControl;
    private VolumeControl volumeControl;
    /**
     * Locator set by the latest open; a loader thread uses the value captured when it started.
     */
    private String mediaLocator;
    /**
     * Position saved by pause for resume; -1 means none.
     */
    private long mediaTime;
    private VideoCanvas canvas;
    private MediaListener listener;
    private int locationX;
    private int locationY;
    private int sizeWidth;
    private int sizeHeight;
    /**
     * Rotation code, read only when the loader calls initDisplayMode, so a change affects players
     * created afterwards.
     */
    private int rotation;
    /**
     * Bit 1 marks a scheme 2 or 3 URL, bit 2 means the video is shown, and bit 4 records the
     * requested visibility.
     */
    private int flags;
    private Thread playerThread;

    public static VideoPlayer create(Object canvas) {
        VideoPlayer videoPlayer = new VideoPlayer();
        // setCanvas returns true after its cast, so a player is returned whenever the argument is
        // a VideoCanvas.
        return videoPlayer.setCanvas(canvas) ? videoPlayer : null;
    }

    private VideoPlayer() {
        this.mediaTime = -1L;
    }

    public final void setLocation(int x, int y) {
        // Only a real change is applied, and updateDisplay does nothing until the loader has
        // obtained a VideoControl.
        if (this.locationX != x || this.locationY != y) {
            this.locationX = x;
            this.locationY = y;
            updateDisplay();
        }
    }

    public final void setSize(int width, int height) {
        if (this.sizeWidth != width || this.sizeHeight != height) {
            this.sizeWidth = width;
            this.sizeHeight = height;
            updateDisplay();
        }
    }

    public final void setVolume(int level) {
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(level);
        }
    }

    public final void setVisible(boolean visible) {
        // While the video is not shown, the request is only recorded in bit 4, and showVideo
        // applies it later.
        this.flags = BitUtil.setFlag(this.flags, 4, visible);
        if (this.videoControl != null && (this.flags & 2) != 0) {
            this.videoControl.setVisible(visible);
            this.canvas.applyRenderFlag(visible);
        }
    }

    public final void setRotation(int degrees) {
        // Landscape adds 90 degrees, so 90 becomes 180 and maps to code 3, and 270 wraps to 0.
        // Angles other than the four right angles leave the code unchanged.
        if (!AppConfig.portrait) {
            degrees = (degrees + 90) % 360;
        }
        if (this.rotation != degrees) {
            switch (degrees) {
                case 0:
                    this.rotation = 0;
                    return;
                case 90:
                    this.rotation = 5;
                    return;
                case 180:
                    this.rotation = 3;
                    return;
                case 270:
                    this.rotation = 6;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns false for scheme 4, for a URL that raises IllegalArgumentException, or when PimUrl
     * resolution fails. Loading errors arrive later as Open Failure.
     */
    public final boolean open(String mediaUrl) {
        this.mediaTime = -1;
        String path;
        boolean result = true;
        // Clears the shown bit and sets the requested-visible bit for the new media.
        this.flags &= -3;
        this.flags |= 4;
        try {
            int scheme = ResourceUrl.parseScheme(mediaUrl);
            // Scheme 4 is rejected; the exception is caught below, so open returns false.
            if (scheme == 4) {
                throw new ConnectionNotFoundException("unsupported URL scheme: " + mediaUrl);
            }
            if (scheme == 2 || scheme == 3) {
                this.flags |= 1;
                path = mediaUrl;
            } else if (scheme == 7 || scheme == 100) {
                this.flags &= -2;
                String safChecked;
                try {
                    safChecked = new PimUrl(mediaUrl).resolvePath();
                } catch (Exception safError) {
                    result = false;
                    safChecked = this.mediaLocator;
                }
                path = safChecked;
            } else {
                this.flags &= -2;
                // Other URLs keep only the name after the last slash, placed under
                // AppConfig.videoPath: media/clip.3gp becomes videoPath plus clip.3gp, and a name
                // with no slash is used whole.
                int fileNameIndex = mediaUrl.lastIndexOf('/');
                path = new StringBuffer().append(AppConfig.videoPath).append(mediaUrl.substring(fileNameIndex + 1)).toString();
            }
            this.mediaLocator = path;
        } catch (IllegalArgumentException urlOpenError) {
            result = false;
        } catch (ConnectionNotFoundException urlOpenError) {
            result = false;
        }
        // A loader starts only when no player exists. With a player already present, open just
        // updates the locator and flags and returns its result.
        if (result && this.player == null) {
            final String localPath = this.mediaLocator;
            final VideoPlayer owner = this;
            this.playerThread = new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        // resolveUrl returns null for a missing file or a failed HTTP fetch;
                        // createPlayer then throws, and the catch reports Open Failure.
                        Player vp = Manager.createPlayer(resolveUrl());
                        synchronized (owner) {
                            // A load that close interrupted keeps no player: it is closed.
                            if (Thread.currentThread().isInterrupted()) {
                                vp.close();
                                return;
                            }
                            owner.player = vp;
                        }
                        // The listener is added before realize and prefetch, so their events reach
                        // playerUpdate. The controls are read after prefetch, and updateDisplay
                        // applies any stored geometry before start.
                        if (owner.player != null) {
                            owner.player.addPlayerListener(owner);
                            owner.player.realize();
                            owner.player.prefetch();
                            owner.videoControl = (VideoControl) owner.player.getControl("VideoControl");
                            // USE_DIRECT_VIDEO (1) is combined with the rotation code shifted into
                            // bits 4 and up, so code 3 gives 49. The canvas is the display target.
                            owner.videoControl.initDisplayMode(1 | (owner.rotation << 4), owner.canvas);
                            owner.volumeControl = (VolumeControl) owner.player.getControl("VolumeControl");
                            owner.updateDisplay();
                            owner.player.start();
                        }
                    } catch (Throwable experr) {
                        // If no player was assigned, owner.player and this.player are both null,
                        // so playerUpdate accepts the event and the listener gets code 1.
                        owner.playerUpdate(owner.player, "Open Failure", null);
                    } finally {
                        // Cleared in every outcome so close does not interrupt a finished thread,
                        // but only while it is this thread: a later open's loader stays.
                        synchronized (owner) {
                            if (owner.playerThread == Thread.currentThread()) {
                                owner.playerThread = null;
                            }
                        }
                    }
                }

                private String resolveUrl() {
                    try {
                        // Scheme 2 is fetched over HTTP and scheme 3 is used as it is. Any other
                        // scheme, or a parse failure, falls through to the file check.
                        int scheme = ResourceUrl.parseScheme(localPath);
                        if (scheme == 2) {
                            return resolveHttp();
                        }
                        if (scheme == 3) {
                            return localPath;
                        }
                    } catch (Exception e) {
                    }
                    return resolveFile();
                }

                private String resolveFile() {
                    String path = localPath;
                    FileConnection fc = null;
                    try {
                        try {
                            fc = (FileConnection) Connector.open(path);
                            // A missing file yields null, while an IOException during opening
                            // leaves the path unchanged.
                            if (!fc.exists()) {
                                path = null;
                            }
                            try {
                                if (fc != null) {
                                    fc.close();
                                }
                            } catch (IOException e) {
                            }
                        } catch (IOException e2) {
                            try {
                                if (fc != null) {
                                    fc.close();
                                }
                            } catch (IOException e3) {
                            }
                        }
                    } catch (Throwable th) {
                        try {
                            if (fc != null) {
                                fc.close();
                            }
                        } catch (IOException e4) {
                        }
                        throw th;
                    }
                    return path;
                }

                private String resolveHttp() {
                    HttpConnection httpcon = null;
                    InputStream is = null;
                    String redirects = null;
                    try {
                        try {
                            httpcon = HttpFetcher.open(localPath);
                            int response = httpcon.getResponseCode();
                            // Any status other than 200, a null stream or a read error ends in
                            // null through the outer catch.
                            if (response != HttpConnection.HTTP_OK) {
                                throw new IOException(new StringBuffer().append("HTTP response code: ").append(response).toString());
                            }
                            is = httpcon.openInputStream();
                            if (is == null) {
                                throw new IOException(new StringBuffer().append("null input stream for: ").append(localPath).toString());
                            }
                            String encoding = httpcon.getEncoding();
                            byte[] data = StreamUtil.readAll(is, null);
                            try {
                                // Without a declared encoding the body is decoded with the
                                // platform default. A decoding or parse failure leaves the result
                                // null.
                                if (encoding == null) {
                                    redirects = parseSdp(new String(data));
                                } else {
                                    redirects = parseSdp(new String(data, encoding));
                                }
                            } catch (UnsupportedEncodingException encodingError) {
                            } catch (Exception parseError) {
                            }
                            return redirects;
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException closeError3) {
                            }
                            try {
                                if (httpcon != null) {
                                    httpcon.close();
                                }
                            } catch (IOException closeError4) {
                            }
                        }
                    } catch (IOException httpError) {
                        return null;
                    }
                }

                private String parseSdp(String sdp) {
                    String prefix = "a=control:";
                    // Both media lines must be present after the start of the control value. A
                    // missing line gives -1, which start always exceeds, so the method throws.
                    int idx1 = sdp.indexOf(prefix);
                    int idx2 = sdp.indexOf("m=video");
                    int idx3 = sdp.indexOf("m=audio");
                    int start = idx1 + prefix.length();
                    if (start > idx2 || start > idx3) {
                        throw new RuntimeException(new StringBuffer().append("Not supported SDP file format. ").append(sdp).toString());
                    }
                    // The value runs to the first CR or LF, taking at least one character, so
                    // a=control:track1 followed by CR LF yields track1. With no line end after it,
                    // charAt throws, and resolveHttp turns that into null.
                    int end = start + 1;
                    while (sdp.charAt(end) != '\r' && sdp.charAt(end) != '\n') {
                        end++;
                    }
                    return sdp.substring(start, end);
                }
            });
            this.playerThread.start();
        }
        return result;
    }

    public final boolean pause() {
        boolean result = false;
        try {
            if (this.player != null) {
                // The position is saved before stopping so resume can restore it. Listeners get 9
                // on success and 10 on failure.
                this.mediaTime = this.player.getMediaTime();
                this.player.stop();
                hideVideo();
                playerUpdate(this.player, "Paused", null);
                result = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            playerUpdate(this.player, "Pause Failure", null);
        }
        return result;
    }

    public final boolean resume() {
        boolean result = false;
        try {
            if (this.player != null) {
                // A saved position is applied once and then cleared; a failure reports code 5.
                if (this.mediaTime != -1) {
                    this.player.setMediaTime(this.mediaTime);
                    this.mediaTime = -1L;
                }
                this.player.start();
                result = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            playerUpdate(this.player, "Resume Failure", null);
        }
        return result;
    }

    public final boolean stop() {
        boolean result = false;
        try {
            if (this.player != null) {
                // Stopping discards any saved position, so a later resume does not seek. A failure
                // reports code 8.
                this.mediaTime = -1L;
                // An already prefetched player counts as stopped. Other states return false.
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                    hideVideo();
                    result = true;
                } else if (this.player.getState() == Player.PREFETCHED) {
                    result = true;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            playerUpdate(this.player, "Stop Failure", null);
        }
        return result;
    }

    /**
     * Steps the player down in order, STARTED to PREFETCHED to REALIZED (or UNREALIZED) to closed,
     * and ignores failures at each step so the references are still dropped. Returns true even
     * with no player.
     */
    public final synchronized boolean close() {
        boolean result;
        try {
            if (this.playerThread != null) {
                // Interrupting flags the loader thread, which then closes a player it creates
                // after this instead of assigning it.
                this.playerThread.interrupt();
                this.playerThread = null;
            }
            if (this.player != null) {
                // The canvas render flag is turned off before the player is taken down.
                this.canvas.applyRenderFlag(false);
                try {
                    if (this.player.getState() == Player.STARTED) {
                        this.player.stop();
                    }
                } catch (MediaException mediaError) {
                }
                try {
                    if (this.player.getState() == Player.PREFETCHED) {
                        this.player.deallocate();
                    }
                } catch (IllegalStateException stateError) {
                }
                try {
                    // An UNREALIZED player, whose realize failed, is closed as well.
                    if (this.player.getState() == Player.REALIZED || this.player.getState() == Player.UNREALIZED) {
                        this.player.close();
                    }
                } catch (Throwable th) {
                }
                // References are dropped even when a step failed, so a later open starts a new
                // loader.
                this.videoControl = null;
                this.volumeControl = null;
                this.player = null;
                this.mediaTime = -1L;
                result = true;
            } else {
                result = true;
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
            result = false;
        }
        return result;
    }

    public final boolean isSeekable() {
        return false;
    }

    /**
     * Returns the listener it replaces.
     */
    public final MediaListener setListener(MediaListener listener) {
        MediaListener old = this.listener;
        this.listener = listener;
        return old;
    }

    private boolean setCanvas(Object obj) {
        this.canvas = (VideoCanvas) obj;
        return true;
    }

    private void updateDisplay() {
        if (this.videoControl != null) {
            try {
                // A zero width or height collapses the display to 0 by 0 at the origin.
                if (this.sizeWidth == 0 || this.sizeHeight == 0) {
                    this.videoControl.setDisplayLocation(0, 0);
                    this.videoControl.setDisplaySize(0, 0);
                } else if (AppConfig.portrait) {
                    this.videoControl.setDisplayLocation(this.locationX, this.locationY);
                    this.videoControl.setDisplaySize(this.sizeWidth, this.sizeHeight);
                } else {
                    // Landscape rotates the rectangle: with a canvas width of 320, location 10,20
                    // and size 160 by 120, the display goes to 180,10 at 120 by 160.
                    this.videoControl.setDisplayLocation((this.canvas.getWidth() - this.locationY) - this.sizeHeight, this.locationX);
                    this.videoControl.setDisplaySize(this.sizeHeight, this.sizeWidth);
                }
                // The canvas dirty rectangle follows the display area the control reports, then a
                // forced flush redraws around it. Any failure is reported as error, which hides
                // the video and sends code 3.
                this.canvas.setClip(this.videoControl.getDisplayX(), this.videoControl.getDisplayY(), this.videoControl.getDisplayWidth(), this.videoControl.getDisplayHeight());
                this.canvas.flush(true);
            } catch (MediaException e) {
                e.printStackTrace();
                playerUpdate(this.player, "error", null);
            } catch (Throwable th) {
                th.printStackTrace();
                playerUpdate(this.player, "error", null);
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object obj) {
        // Events from a player other than the current one are dropped, for example after close has
        // cleared it.
        if (player == this.player) {
            if (event == "started") {
                // A started event for a scheme 2 or 3 URL sends code 12 without showing the video;
                // for other URLs the video is shown and code 2 is sent.
                if ((this.flags & 1) != 0) {
                    this.listener.onMediaEvent(12, 0);
                } else {
                    showVideo();
                }
            } else if (event == "stopped") {
                hideVideo();
            } else if (event == "closed") {
                hideVideo();
                this.listener.onMediaEvent(6, 0);
            } else if (event == "endOfMedia") {
                hideVideo();
                this.listener.onMediaEvent(7, 0);
            } else if (event == "error") {
                hideVideo();
                this.listener.onMediaEvent(3, 0);
            } else if (event == "bufferingStopped") {
                // When buffering ends, the video is shown only if it is not already shown.
                if ((this.flags & 2) == 0) {
                    showVideo();
                }
            } else if (event == "Resume Failure") {
                this.listener.onMediaEvent(5, 0);
            } else if (event == "Pause Failure") {
                this.listener.onMediaEvent(10, 0);
            } else if (event == "Stop Failure") {
                this.listener.onMediaEvent(8, 0);
            } else if (event == "Open Failure") {
                this.listener.onMediaEvent(1, 0);
            } else if (event == "Paused") {
                this.listener.onMediaEvent(9, 0);
            } else if (event != "sizeChanged" && event != "volumeChanged") {
                // Any other event except size and volume changes sends 0 when the player is
                // prefetched.
                switch (player.getState()) {
                    case Player.UNREALIZED:
                        return;
                    case Player.REALIZED:
                        return;
                    case Player.PREFETCHED:
                        this.listener.onMediaEvent(0, 0);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private void showVideo() {
        // Bit 2 is set before the canvas flag, which then follows the requested visibility in bit
        // 4.
        this.flags |= 2;
        this.videoControl.setVisible(true);
        this.canvas.applyRenderFlag((this.flags & 4) != 0);
        this.listener.onMediaEvent(2, 0);
    }

    /**
     * With bit 2 cleared, later setVisible calls are only recorded.
     */
    private void hideVideo() {
        this.flags &= -3;
        this.videoControl.setVisible(false);
        this.canvas.applyRenderFlag(false);
    }

    /**
     * Static accessor for the current player, which is null before loading and after close.
     */
    static Player getPlayer(VideoPlayer videoPlayer) {
        return videoPlayer.player;
    }
}
