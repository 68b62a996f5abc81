package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

import javax.microedition.lcdui.Display;

public final class PlayerController {

  public PlayerController(SwfMidlet mid, Display display) {
    midlet = mid;
    this.display = display;
    session = new Session(this);
    callbacks = new PlayerCallbacks(this);
  }


  /**
   * Load a movie from the given URL, showing the splash screen first.
   * 
   * @param url
   */
  public final void load(String url) {
    try {
      SplashScreen v
        = new SplashScreen(display, AppConfig.splashFile);
      v.show();

      // Invalid info or zero length quits the midlet instead of loading.
      info = Session.readInfo(url);
      if (!info.isValid()) {
        destroyMidlet();
        return;
      }
      if (info.getLength() <= 0) {
        destroyMidlet();
        return;
      }

      DrmHandler swf = new DrmHandler(url);
      swf.loadData(info.getHeader());

      /*
       * A blocked presentation is handed to the trust dialog first.
       */
      if (swf.isBlocked()) {
        (new TrustDialog(midlet, this, swf)).show();
      } else if (swf.isLoaded()) {
        mode = swf.getVersion();
        startPlayer();
      }
    } catch (Throwable t) {
      // Any failure during loading also ends the midlet.
      t.printStackTrace();
      destroyMidlet();
    }
  }

  private void startPlayer() {
    if (AppConfig.portrait) {
      canvas = new VideoCanvas(display, callbacks);
    } else {
      canvas = new LandscapeCanvas(display, callbacks);
    }

    boolean sessionStarted = false;
    // All session access synchronizes on one shared class object, the engine facade's.
    synchronized (EngineFacade.class) {
      // The canvas only becomes current when the session started.
      started = session.start(info);
      sessionStarted = started;
    }
    if (sessionStarted) {
      canvas.makeCurrent();
    }
  }

  private void destroyMidlet() {
    midlet.quit();
  }

  /**
   * Starts the player thread if it is not running yet.
   * 
   * @param version
   */
  public final void startThread(int version) {
    // Repeated calls while a thread exists are ignored.
    if (thread == null) {
      thread = new PlayerThread(callbacks);
      callbacks.thread = thread;
      thread.controller = this;
      thread.version = version;
      thread.start();
    }
  }

  public final RenderTarget getRenderTarget(int width, int height) {
    return canvas.getRenderTarget(width, height);
  }

  public final void stopThread() {
    synchronized (EngineFacade.class) {
      if (thread != null) {
        thread.terminate();
      }
      thread = null;
    }
  }

  /*
   * Sends an update event if the session was started.
   */
  public final void resume() {
    if (started) {
      handleEvent(0L);
    }
  }

  /**
   * Respond to one of the thread's events.
   * 
   * @param val
   *            the low 16 bits give the event type, the high 32 bits its
   *            value.
   */
  public final void handleEvent(final long val) {
    // Event type is the low 16 bits and the value the high 32; bits 16 to 31 carry the key flag.
    switch ((int) (val & 0xffffL)) {
      case 0:
        synchronized (EngineFacade.class) {
          session.update();
          // A paused player swaps to the pending URL on the next update and skips the repaint
          // below.
          if (paused) {
            loadPendingFile();
            return;
          }
        }
        break;
      case 1:
        if (!paused) {
          synchronized (EngineFacade.class) {
            // For type 1, a clear flag field passes true; for type 2, true needs it to equal
            // 131072.
            session.keyEvent(0, (int) (val >> 32), ((int) val & ~0xffff) == 0);
          }
        }
        break;
      case 2:
        if (!paused) {
          synchronized (EngineFacade.class) {
            session.keyEvent(
              1,
              (int) (val >> 32),
              ((int) val & ~0xffff) == 131072);
          }
        }
        break;
    }
    // Repaints after every event that left the canvas dirty.
    if (canvas.checkDirty()) {
      session.repaint();
      canvas.flush(false);

    }
  }

  /**
   * Stops the current session and loads the given URL.
   * 
   * @param url
   */
  private void reloadUrl(String url) {
    if (session != null) {
      synchronized (EngineFacade.class) {
        session.stop();
      }
    }
    load(url);
  }

  /**
   * Shutdown the media player.
   */
  public final void exit() {
    destroyMidlet();
  }

  private void loadPendingFile() {
    // Detaching the event sink first stops script events reaching the old session.
    canvas.eventSink = null;
    paused = false;
    synchronized (EngineFacade.class) {
      session.stop();
    }

    // With no pending URL, the current session restarts instead.
    if (pendingUrl == null) {
      session.restart();
      return;
    }

    // The cache id is the root path plus the last path segment of the URL.
    String s = pendingUrl.substring(pendingUrl.lastIndexOf('/') + 1);
    String id = AppConfig.rootPath + s;

    (new FileLoader(midlet, pendingUrl, id, session)).start();
    pendingUrl = null;
  }

  /**
   * Binds the native function libraries to the given script object.
   */
  public final void bind(ScriptObjectHandle object) {

    bindFunction(object, new MidletLibrary(object, midlet));

    /*
     * This library also receives the canvas events.
     */
    EventLibrary events = new EventLibrary(object, this);
    bindFunction(object, events);
    // The canvas forwards its events to this library, and loadPendingFile clears it again.
    canvas.eventSink = events;
    // The Stage learns the size of the canvas, which noScale mode answers.
    StageHost.getInstance().setScreenSize(canvas.canvasWidth, canvas.canvasHeight);

    bindFunction(object, new DisplayLibrary(object, session.context, canvas));

    bindFunction(object, new ResourceLibrary(object));

    bindFunction(object, new StoreLibrary(object));

    bindFunction(object, new CallbackLibrary(object));

    /*
     * This one is bound on the "System" object.
     */
    ScriptObjectHandle system
      = new ScriptObjectHandle((ScriptObject) object.getValue("System"));
    // This library goes on the System property, which must hold a ScriptObject.
    bindFunction(system, new SystemLibrary(object, this));
    bindFunction(object, new UtilLibrary(object));
    bindFunction(object, new SoundLibrary(object));
    bindFunction(object, new TextLibrary(object));
    bindFunction(object, new KeyLibrary(object));

    bindFunction(object, new NetLibrary(object));
  }

  private static void bindFunction(ScriptObjectHandle sp,
    NativeLibrary function) {
    sp.setValue(
      function.getName(),
      new NativeBinding(
        function,
        Player.instance().globalScope));
  }

  /**
   * Starts the player with the given mode, or exits.
   * 
   * @param reset
   *            whether the player should be started.
   * @param setMode
   *            the playback mode to use.
   */
  public final void setLaunchState(boolean reset, int setMode) {
    // MidletHolder is stopped whatever the choice.
    MidletHolder.stop();
    if (reset) {
      mode = setMode;
      startPlayer();
    } else {
      destroyMidlet();
    }
  }

  /**
   * Launch a URL, either in the player or through platformRequest.
   * 
   * @param url
   * @return 0 if nothing was launched, 1 on success, 3 if the player was
   *         reloaded with the URL.
   */
  public final int launchUrl(String url) throws Exception {
    // Bit 1 marks a launch, bit 2 a reload with a movie URL.
    int flags = 0;

    /*
     * The protocol used for this request.
     */
    int protocol = ResourceUrl.parseScheme(url);

    // Protocols 7 and 100 are first resolved to their real URL.
    if (protocol == 7
      || protocol == 100) {
      url = new PimUrl(url).resolvePath();
    }

    /*
     * Whether the URL names a movie file the player can open itself.
     */
    boolean isMovie = false;
    int length = url.length();
    // URLs of 4 characters or fewer skip the extension check and go straight to platformRequest.
    if (length > 4) {
      String extension = url.substring(length - 4).toLowerCase();
      isMovie = extension.equals(".mbs")
        || extension.equals(".mbf")
        || extension.equals(".swf");

      if (extension.equals(".jad") || extension.equals(".wml")) {
        if (midlet.platformRequest(url)) {
          flags |= 1;
        }

        return flags;
      }

      // Only movie files on protocol 0 or 1 reload at once; other movies are queued as pending
      // until the next update event.
      if ((protocol != 1
        && protocol != 0)
        || !isMovie) {
        /*
         * Movie files are queued and loaded on the next update event.
         */
        if (isMovie) {
          synchronized (EngineFacade.class) {
            pendingUrl = url;
            flags |= 1;
          }
        } else {
          if (midlet.platformRequest(url)) {
            flags |= 1;
          }
        }
        return flags;
      }
      if (isMovie) {
        flags |= 2;
      }

      reloadUrl(url);
      flags |= 1;
    } else if (length > 0) {
      if (midlet.platformRequest(url)) {
        flags |= 1;
      }
      return flags;
    } else {
      // An empty URL is an error.
      throw new IllegalArgumentException(
        getClass().getName() + ".systemLaunch: invalid empty url");
    }
    return flags;
  }

  public final void pause() {
    synchronized (EngineFacade.class) {
      paused = true;
    }
  }

  private SwfMidlet midlet;
  private VideoCanvas canvas;
  private boolean started = false;
  private String pendingUrl;
  private PlayerThread thread;
  private Display display;
  private MovieInfo info;
  private Session session;
  private PlayerCallbacks callbacks;
  private boolean paused;

  /**
   * The playback mode.
   */
  public int mode;
}
