package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shown when the content check blocks a movie. It gives the reason from the ErrorTable and, when
 * the licence server can help, asks whether to send the matching request (certificate, player
 * check or player URL). The answer goes back to the DrmHandler; its error text, if any, is shown,
 * and the dialog always ends in PlayerController.setLaunchState. Its screens go through the
 * runtime's ScreenStack: the questions as a DialogForm, the error text as an alert.
 */
public final class TrustDialog implements CommandListener, Runnable {
    private static final int NO_REQUEST = 0;
    private static final int CERTIFICATE = 1;
    private static final int PLAYER_CHECK = 2;
    private static final int PLAYER_URL = 3;

    // ErrorTable indices
    private static final int TEXT_OK = 0;
    private static final int TEXT_CANCEL = 1;
    private static final int TEXT_CONNECTING = 3;
    private static final int TEXT_SERVER_ERROR = 11;
    private static final int TEXT_NEW_PLAYER = 12;
    private static final int TEXT_CHECK_UPDATE = 14;
    private static final int TEXT_NEED_CERTIFICATE = 15;

    private final SwfMidlet midlet;
    private final PlayerController controller;
    private final DrmHandler drm;
    private final ErrorTable texts;
    private final Display display;
    private final ScreenStack screens;
    private Command yes;
    private Command no;
    private Command done;
    /**
     * Which request a yes sends; set by show and read by run on the worker thread.
     */
    private int request;

    public TrustDialog(SwfMidlet midlet, PlayerController controller, DrmHandler drm) {
        this.midlet = midlet;
        this.controller = controller;
        this.drm = drm;
        this.texts = new ErrorTable();
        this.display = Display.getDisplay(midlet);
        this.screens = MidletHolder.getInstance().screens;
    }

    /**
     * A pending error wins; otherwise the check state picks the question, in this order: no
     * timestamp check, then signature, then certificate.
     */
    public void show() {
        String error = drm.getError(texts);
        if (error != null) {
            request = NO_REQUEST;
            showMessage(error);
            return;
        }
        int text;
        if (!drm.isCheckedByTimestamp()) {
            // the content asks for a newer player than this one
            request = PLAYER_URL;
            text = TEXT_NEW_PLAYER;
        } else if (drm.isCheckedBySignature()) {
            // the certificate is good, the periodic player check is due
            request = PLAYER_CHECK;
            text = TEXT_CHECK_UPDATE;
        } else {
            request = CERTIFICATE;
            text = TEXT_NEED_CERTIFICATE;
        }
        DialogForm form = new DialogForm(null);
        form.append(texts.getString(text));
        yes = new Command(texts.getString(TEXT_OK), Command.OK, 1);
        no = new Command(texts.getString(TEXT_CANCEL), Command.CANCEL, 2);
        form.addCommand(yes);
        form.addCommand(no);
        form.setCommandListener(this);
        screens.setScreen(form);
    }

    public void commandAction(Command c, Displayable d) {
        // The null test keeps a null command from matching a yes already cleared.
        if (c != null && c == yes) {
            // Cleared so a second press cannot start a second request thread.
            yes = null;
            DialogForm wait = new DialogForm(null);
            wait.append(texts.getString(TEXT_CONNECTING) + serverHost());
            screens.setScreen(wait);
            // The network exchange runs off the UI thread.
            new Thread(this).start();
        } else if (c == no || c == done) {
            // Cancel, or dismissing an error, ends the launch as not ready.
            controller.setLaunchState(false, 0);
        }
    }

    /**
     * Sends the request and handles the answer, off the UI thread.
     */
    public void run() {
        String answer;
        try {
            String url;
            if (request == CERTIFICATE) {
                url = drm.buildCertificateRequest();
            } else if (request == PLAYER_CHECK) {
                url = drm.buildCheckRequest();
            } else {
                // Reached for PLAYER_URL.
                url = drm.buildUrlPlayerRequest();
            }
            answer = fetch(url);
        } catch (IOException e) {
            // buildCertificateRequest records its own error (no phone ids); otherwise the server
            // could not be reached
            String error = drm.getError(texts);
            showMessage(error != null ? error : texts.getString(TEXT_SERVER_ERROR));
            return;
        } catch (RuntimeException e) {
            showMessage(texts.getString(TEXT_SERVER_ERROR));
            return;
        }
        // Parsed before asking for errors, because the answer can itself carry one.
        drm.parseResponse(answer);
        String error = drm.getError(texts);
        if (error != null) {
            showMessage(error);
            return;
        }
        if (request == PLAYER_URL) {
            // the answer names where to get the new player: open it and end
            String playerUrl = drm.licenseId;
            drm.handleResponseUrl(playerUrl);
            try {
                if (playerUrl != null) {
                    midlet.platformRequest(playerUrl);
                }
            } catch (IOException e) {
                // nothing more to do: the MIDlet ends either way
            }
            // Launch state is false whether or not the platform request went through.
            controller.setLaunchState(false, 0);
        } else {
            drm.handleResponseUrl(null);
            controller.setLaunchState(drm.isReady(), drm.getVersion());
        }
    }

    private void showMessage(final String message) {
        // After any screen change still pending, so that the alert stays current. Its dismissal
        // comes here instead of going back through the stack's history, which holds no screen.
        display.callSerially(new Runnable() {
            public void run() {
                screens.showAlert(null, message, null, AlertType.ERROR);
                done = Alert.DISMISS_COMMAND;
                // Takes over the alert's dismiss command so commandAction ends the launch through
                // done.
                display.getCurrent().setCommandListener(TrustDialog.this);
            }
        });
    }

    private String serverHost() {
        String url = drm.header.serverUrl;
        if (url == null) {
            // With no server URL, the connecting text shows without a host.
            return "";
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
            end++;
        }
        return url.substring(start, end);
    }

    private static String fetch(String url) throws IOException {
        HttpConnection conn = HttpFetcher.open(url);
        InputStream in = null;
        try {
            // Only 200 counts; any other status becomes an IOException, which run shows as an
            // error.
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.openInputStream();
            // The answer is read whole and decoded as UTF-8.
            return new String(StreamUtil.readAll(in, null), "UTF-8");
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
            // The connection closes on every path, after its stream.
            conn.close();
        }
    }
}
