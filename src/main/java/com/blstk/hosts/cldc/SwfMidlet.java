package com.blstk.hosts.cldc;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.DebugLog;
import unnamed.MidletHolder;
import unnamed.Player;
import unnamed.PlayerController;

/**
 * The SWF player MIDlet: reads its configuration from the JAD (AppConfig) and plays the movie the
 * swfFile property names through a PlayerController on its display.
 */
public class SwfMidlet extends MIDlet implements Runnable {
    private PlayerController controller;
    private boolean paused;

    protected void startApp() {
        // startApp also runs again after pauseApp. A non-null controller means setup already ran,
        // so only a paused movie is resumed and nothing is rebuilt.
        if (controller != null) {
            // back from pauseApp: the next update restarts the movie
            if (paused) {
                paused = false;
                controller.resume();
            }
            return;
        }
        boolean fromJad = AppConfig.load(this);
        DebugLog.log("SwfMidlet: configuration " + (fromJad ? "loaded from the JAD" : "defaults (JAD incomplete)")
            + ": swfFile=" + AppConfig.swfFile + ", splashFile=" + AppConfig.splashFile + ", orientation="
            + (AppConfig.portrait ? "portrait" : "landscape") + ", filesystem.root=" + AppConfig.rootPath
            + ", screen.type=" + AppConfig.screenType);
        // MidletHolder.start runs before the controller is built and is undone in destroyApp.
        MidletHolder.start(this);
        controller = new PlayerController(this, Display.getDisplay(this));
        // Assigned before the load thread starts, so the thread sees the launcher already in
        // place.
        Player.launcher = controller;
        // Loading runs on its own thread so startApp can return promptly.
        new Thread(this).start();
    }

    /** Loads the movie off the MIDlet's start-up call, so the splash can show meanwhile. */
    public void run() {
        controller.load(AppConfig.swfFile);
    }

    protected void pauseApp() {
        if (controller != null) {
            // This flag makes the next startApp resume the movie instead of setting it up again.
            paused = true;
            controller.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // destroyApp can come before startApp ever built a controller.
        if (controller != null) {
            controller.stopThread();
        }
        MidletHolder.stop();
    }

    /** Ends the MIDlet. */
    public void quit() {
        DebugLog.log("SwfMidlet: quit");
        // notifyDestroyed does not call destroyApp, so quit does the cleanup first.
        destroyApp(true);
        notifyDestroyed();
    }
}
