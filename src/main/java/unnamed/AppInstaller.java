/*
 * Wraps one installable application package as a script-visible object whose methods are listed by
 * getMethodNames and dispatched by index in invoke. An install, an update or an update check
 * starts a download through copyFile, with this object as the download callback. Progress reports
 * post events, and finish or onFailure routes through dispatchCompletion to the handler chosen by
 * the task bits in flags. An update runs in two downloads: startTask(8) first fetches the update
 * manifest, then completeOperation fetches the package, and completeUpdate extracts it. state,
 * location, flags and the open file and stream fields are shared by all of these steps, and each
 * step resets them when it ends.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.SAXException;

public final class AppInstaller extends HostObject implements Callback {
  /**
   * Values 0 and 1 are the install targets accepted by isValidLocation, 2 is what restoreState and
   * load can find, and 3 means no installed copy was located.
   */
  private int location;
  // 0x01 installed, 0x02 installing, 0x04 checking for update, 0x08 updating,
  // 0x10 installing an update package, 0x20 cancel requested
  private volatile int flags;
  /**
   * Set to 0 when not installed, 2 when installed, 1 during a fresh install download, 3 while an
   * uninstall is pending, 4 during an update package download and 5 during a manifest download.
   */
  private int state;

  private AppDescriptor installation;
  private UpdateInfo updateInfo;
  private Request downloader;
  private FileConnection fileConnection;
  private OutputStream outputStream;

  /**
   * Any failure inside load is swallowed, so the object is still built, and it has flag 0x01 set
   * because a script object was given.
   */
  public AppInstaller(ScriptObject scope, Arguments args) throws IllegalArgumentException {
    super(scope);
    this.state = 0;
    this.location = 3;
    this.fileConnection = null;
    this.outputStream = null;
    Object arg = args.get(0);
    if (arg == null || !(arg instanceof ScriptObject)) {
      throw new IllegalArgumentException("Application.create: first arg is not a script object");
    }
    this.load((ScriptObject)arg, null);
  }

  public AppInstaller(ScriptObject scope, String path) throws IllegalArgumentException, NoSuchElementException, Exception {
    super(scope);
    this.state = 0;
    this.location = 3;
    this.fileConnection = null;
    this.outputStream = null;
    // A path whose scheme code is 7 is first resolved to a file path through PimUrl, so that load
    // can compare it with manifestPath results.
    if (ResourceUrl.parseScheme(path) == 7) {
      this.load(null, new PimUrl(path).resolvePath());
    } else {
      this.load(null, path);
    }
    // load swallows its own errors, so a path that does not resolve to an installed manifest shows
    // up here only as a missing 0x01 flag.
    if ((this.flags & 1) == 0) {
      throw new NoSuchElementException(getClass().getName() + ".Application: not installed at: " + path);
    }
  }

  public final String getTitle() {
    return null;
  }

  public final String[] getMethodNames() {
    return new String[] {
      "install",
      "uninstall",
      "update",
      "getUpdateAvailability",
      "cancel",
      "launch",
      "stop",
      "getSize",
      "getState",
      "isValid",
      "addListener",
      "removeListener"
    };
  }

  /**
   * The ids are positions in the getMethodNames array, for example 2 is "update" and 3 is
   * "getUpdateAvailability". Ids 10 and 11, and any unknown id, return UNDEFINED, and "stop"
   * always returns false.
   */
  public final Object invoke(int methodId, Arguments args) {
    switch (methodId) {
      case 0:
        return this.installFromUrl(args);
      case 1:
        return this.uninstall();
      case 2:
        return this.startTask(8);
      case 3:
        return this.startTask(4);
      case 4:
        return this.cancel();
      case 5:
        return this.launchContent();
      case 6:
        return Boolean.FALSE;
      case 7:
        return this.getSize();
      case 8:
        return new Integer(this.state);
      case 9:
        if ((this.flags & 1) != 0) {
          return Boolean.TRUE;
        } else {
          return Boolean.FALSE;
        }
      case 10:
        this.addListener(args);
        break;
      case 11:
        this.removeListener(args);
    }
    return Values.UNDEFINED;
  }

  public final void finish() {
    this.dispatchCompletion(true);
  }

  public final void onFailure(Throwable error) {
    this.dispatchCompletion(false);
  }

  /**
   * Raising the exception inside the progress callback means a cancel takes effect only at the
   * next progress report. The casts to int truncate sizes above Integer.MAX_VALUE, and events are
   * posted to TaskQueue rather than called directly, and only while a task bit in 0x1E is set.
   */
  public final void onProgress(long current, long total) throws IOException {
    if ((this.flags & 0x20) != 0) {
      throw new IOException("Cancelled via Application.cancel()");
    } else {
      if (total > 0L) {
        if ((this.flags & 0x1E) != 0) {
          final String event = this.getEventName();
          TaskQueue.instance.post(new Runnable() {
            public final void run() {
              Object[] array = new Object[]{
                new Integer(0), new Integer((int)current), new Integer((int)total)
              };
              AppInstaller.this.callFunction(event, array);
            }
          });
        }
      }
    }
  }

  public final void writeProps(ScriptObject obj) {
    super.writeProps(obj);
    if ((this.flags & 1) != 0) {
      obj.setValue("type", PimUrl.typeToString(0));
      this.writeMetadata();
    }
  }

  /**
   * Succeeds only while some task (0x1E) runs and no cancel is already pending, so a second call
   * returns false. The flag is acted on by onProgress, by the extraction listener and by
   * dispatchCompletion.
   */
  private Object cancel() {
    if ((this.flags & 0x1E) != 0 && (this.flags & 0x20) == 0) {
      this.flags |= 0x20;
      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }
  }

  /**
   * Close errors are ignored, and each field is nulled in finally, so repeat calls are harmless
   * and a later copyFile starts clean.
   */
  private void closeStreams() {
    if (this.outputStream != null) {
      try {
        this.outputStream.close();
      } catch (IOException ex) {
      } finally {
        this.outputStream = null;
      }
    }

    if (this.fileConnection != null) {
      try {
        this.fileConnection.close();
      } catch (IOException ex) {
      } finally {
        this.fileConnection = null;
      }
    }

    this.downloader = null;
  }

  /**
   * Runs after checkUpdate in the flag-8 path. Matching versions end the update with onUpdate(3).
   * A copy at location 2 is updated into location 0, because isValidLocation rejects 2 and
   * installToLocation would throw. Any Exception, including a missing updateInfo, reports
   * onUpdate(4). Flag 8 is cleared in every path, even after the package download has started
   * under flag 16.
   */
  private void completeOperation(boolean ok) {
    try {
      if (ok) {
        if (this.updateInfo.descriptor.version.equalsIgnoreCase(this.installation.version)) {
          Object[] array = new Object[]{new Integer(3)};
          this.callFunction("onUpdate", array);
        } else if (this.location == 2) {
          this.installToLocation(0, 16);
        } else {
          this.installToLocation(this.location, 16);
        }
      }
    } catch (Exception e) {
      this.flags &= ~8;
      Object[] array = new Object[]{new Integer(4)};
      this.callFunction("onUpdate", array);
      return;
    } catch (Throwable t) {
      this.flags &= ~8;
      if (!ok) {
        Object[] array = new Object[]{new Integer(4)};
        this.callFunction("onUpdate", array);
      }
      throw t;
    }

    this.flags &= ~8;
    if (!ok) {
      Object[] array = new Object[]{new Integer(4)};
      this.callFunction("onUpdate", array);
    }
  }

  private void copyFile(String localUrl, String remoteUrl) throws IOException {
    this.downloader = Player.openRequest(remoteUrl, null, null, 0);
    int slash = localUrl.lastIndexOf('/');
    if (slash < 0) {
      throw new IOException(getClass().getName() + ".copyFile: invalid destination URL: " + localUrl);
    } else {
      try {
        FileStore.createDirectories(localUrl.substring(0, slash + 1));
      } catch (IOException ex) {
      }

      try {
        this.fileConnection = FileStore.openForWrite(localUrl);
        this.outputStream = this.fileConnection.openOutputStream();
        this.downloader.load(this.outputStream, this);
      } catch (IOException e) {
        this.closeStreams();
        throw e;
      } catch (SecurityException e) {
        this.closeStreams();
        throw e;
      }
    }
  }

  private String getEventName() {
    return (this.flags & 2) != 0 ? "onInstall" : "onUpdate";
  }

  /**
   * Sums the positive sizes reported for types 2, 1 and 0. Types that throw or report zero or less
   * are skipped, and the total is truncated to int. It returns zero unless the copy is installed.
   */
  private Object getSize() {
    if (this.state == 2 && (this.flags & 1) != 0) {
      long total = 0L;
      int[] types = new int[] {0, 1, 2};
      for (int i = types.length - 1; i >= 0; i--) {
        try {
          long size = this.installation.getInstallSize(types[i]);
          if (size > 0L) {
            total += size;
          }
        } catch (Exception ex) {
        }
      }

      return new Integer((int)total);
    } else {
      return XmlLoader.ZERO;
    }
  }

  /**
   * Shared by "update" (flag 8) and "getUpdateAvailability" (flag 4). Both download the update
   * manifest from updateURL into the manifest backup path, and need state 2 with no task bits
   * other than 0x01. If copyFile throws, state and the flag are rolled back and false is returned.
   */
  private Object startTask(int flag) {
    if (this.state == 2 && (this.flags & -2) == 0) {
      this.flags |= flag;
      try {
        this.state = 5;
        this.copyFile(this.installation.manifestBackupPath(this.location), this.installation.updateURL);
        return Boolean.TRUE;
      } catch (Exception e) {
        this.state = 2;
        this.flags &= ~flag;
      }
    }

    return Boolean.FALSE;
  }

  private Object installFromUrl(Arguments args) {
    // Only a not-installed object with no running task can install. Any failure, including a
    // location argument other than 0 or 1, yields false.
    if (this.state == 0 && (this.flags & -2) == 0) {
      try {
        this.installToLocation(Values.toInt(args.get(0)), 2);
        return Boolean.TRUE;
      } catch (Exception e) {
      }
    }

    return Boolean.FALSE;
  }

  /**
   * The previous state and location are saved so a failed start leaves the object as it was. Flag
   * 2 selects the fresh-install URL and state 1; otherwise the update descriptor's URL and state 4
   * are used. The package is always written to the download path of the new location.
   */
  private void installToLocation(int location, int flag) throws Exception {
    int prevState = this.state;
    int prevLocation = this.location;
    try {
      if (!isValidLocation(location)) {
        throw new Exception(getClass().getName() + ".install: invalid location: " + location);
      } else {
        this.flags |= flag;
        this.location = location;
        String remoteUrl;
        if ((this.flags & 2) != 0) {
          this.state = 1;
          remoteUrl = this.installation.downloadURL;
        } else {
          this.state = 4;
          remoteUrl = this.updateInfo.descriptor.downloadURL;
        }

        this.copyFile(this.installation.downloadPath(this.location), remoteUrl);
      }
    } catch (Exception e) {
      this.state = prevState;
      this.location = prevLocation;
      this.flags &= ~flag;
      throw e;
    }
  }

  /**
   * Only a path ending in .mbs, .mbf or .swf, compared case-insensitively, is passed to the
   * launcher. Any other extension, or any exception, returns false.
   */
  private Object launchContent() {
    if (this.state == 2 && (this.flags & -2) == 0) {
      try {
        String path = this.installation.getLaunchCommand(this.location);
        String lower = ResourceUrl.getExtension(path).toLowerCase();
        boolean isSwf;
        if (!lower.equals(".mbs") && !lower.equals(".mbf") && !lower.equals(".swf")) {
          isSwf = false;
        } else {
          isSwf = true;
        }

        if (isSwf) {
          Player.launcher.launchUrl(path);
          return Boolean.TRUE;
        }
      } catch (Exception e) {
      }
    }

    return Boolean.FALSE;
  }

  private static boolean isValidLocation(int location) {
    return location == 0 || location == 1;
  }

  /**
   * Rejects null, a leading slash or backslash, and any path segment made only of two or more
   * dots, where "%2e" in any case counts as one dot. A sentinel '/' past the end checks the last
   * segment too. For example, "a/../b" fails at the second slash with dots=2, "%2e%2E/x" fails
   * with dots=2, while "./x" and ".cfg" pass.
   */
  private static boolean isRelativeEntryName(String name) {
    if (name == null) {
      return false;
    }
    String lower = name.toLowerCase();
    int length = lower.length();
    if (length > 0 && (lower.charAt(0) == '/' || lower.charAt(0) == '\\')) {
      return false;
    }
    int dots = 0;
    boolean onlyDots = true;
    for (int i = 0; i <= length; i++) {
      char c = i < length ? lower.charAt(i) : '/';
      if (c == '/' || c == '\\') {
        if (onlyDots && dots >= 2) {
          return false;
        }
        dots = 0;
        onlyDots = true;
      } else if (c == '.') {
        dots++;
      } else if (lower.startsWith("%2e", i)) {
        dots++;
        i += 2;
      } else {
        onlyDots = false;
      }
    }
    return true;
  }

  /**
   * After files are removed, a manifest still loadable at location 2 keeps the object installed
   * there; otherwise it reverts to not installed at location 3.
   */
  private void restoreState() {
    try {
      this.installation = AppDescriptor.fromLocation(this.installation.manifestPath(2));
      this.state = 2;
      this.location = 2;
    } catch (Exception e) {
      this.state = 0;
      this.location = 3;
    }
  }

  /**
   * Streams are closed before any branch, so every handler sees the download finished. A pending
   * cancel wins over the task bits. Flag 0x12 means a package download, so it takes priority over
   * the manifest-check bits 4 and 8.
   */
  private void dispatchCompletion(boolean ok) {
    this.closeStreams();
    if ((this.flags & 0x20) != 0) {
      this.completeCancel();
    } else {
      if ((this.flags & 0x12) != 0) {
        this.completeUpdate(ok);
      } else {
        if ((this.flags & 4) != 0) {
          this.checkUpdate(ok);
        } else if ((this.flags & 8) != 0) {
          this.checkUpdate(ok);
          this.completeOperation(ok);
        }
      }
    }
  }

  /**
   * Each task is undone in its own way: a fresh install is silently uninstalled, a check only
   * returns to state 2, and an update deletes its manifest backup and package files. Every path
   * resets flags to 0x01 alone, then reports code 2 to the matching event.
   */
  private void completeCancel() {
    String event = null;
    if ((this.flags & 2) != 0) {
      this.doUninstall(true);
      event = "onInstall";
    } else if ((this.flags & 4) != 0) {
      this.state = 2;
      event = "onGetUpdateAvailability";
    } else if ((this.flags & 0x18) != 0) {
      try {
        FileStore.deleteFile(this.installation.manifestBackupPath(this.location));
      } catch (Exception e) {
      }

      try {
        FileStore.deleteFile(this.installation.downloadPath(this.location));
      } catch (Exception e) {
      }

      this.state = 2;
      event = "onUpdate";
    }

    this.flags = 1;
    if (event != null) {
      Object[] array = new Object[]{new Integer(2)};
      this.callFunction(event, array);
    }
  }

  /**
   * Extracts the downloaded package and saves the descriptor. For an update, the new descriptor is
   * adopted before saving. On any failure the install is rolled back; an update whose package did
   * not arrive keeps the installed version. The package file is always deleted, and the event name
   * is read before flags 2 and 16 and a cancel request are cleared (-51).
   */
  private void completeUpdate(boolean ok) {
    // Stays null unless every step succeeds, so the finally block can tell success (3) from
    // failure (4).
    Object[] array = new Object[1];
    try {
      if (ok) {
        this.extractArchive(this.installation.downloadPath(this.location));
        if ((this.flags & 16) != 0) {
          this.installation = this.updateInfo.descriptor;
          this.updateInfo = null;
        }

        // Saving to manifestPath(location) is what lets load later match this path and treat the
        // copy as installed.
        this.installation.saveToFile(this.installation.manifestPath(this.location));
        this.state = 2;
        array[0] = new Integer(3);
      }
    } catch (Exception e) {
      this.doUninstall(true);
    } finally {
      if (this.state != 2) {
        // The state check runs only on failure, and doUninstall may already have set state 2
        // through restoreState.
        this.state = !ok && (this.flags & 16) != 0 ? 2 : 0;
      }

      try {
        FileStore.deleteFile(this.installation.downloadPath(this.location));
      } catch (Exception e) {
      }

      String event = this.getEventName();
      this.flags &= -51;
      this.writeMetadata();
      if (array[0] == null) {
        array[0] = new Integer(4);
      }

      this.callFunction(event, array);
    }
  }

  /**
   * Reports [3, 0] when the fetched version equals the installed one, [3, updateType, newVersion]
   * otherwise, and [4] when the download failed or parsing threw. The backup manifest is always
   * deleted, flag 4 cleared and state set back to 2. updateInfo is kept for completeOperation.
   */
  private void checkUpdate(boolean ok) {
    Object[] array = null;
    try {
      if (ok) {
        this.updateInfo = UpdateInfo.parse(this.installation.manifestBackupPath(this.location));
        if (this.updateInfo.descriptor.version.equalsIgnoreCase(this.installation.version)) {
          array = new Object[]{new Integer(3), new Integer(0)};
        } else {
          array = new Object[]{new Integer(3), new Integer(this.updateInfo.updateType), this.updateInfo.descriptor.version};
        }
      }
    } catch (Exception e) {
    } finally {
      try {
        FileStore.deleteFile(this.installation.manifestBackupPath(this.location));
      } catch (Exception e) {
      }

      this.flags &= -5;
      this.state = 2;
      if (array == null) {
        array = new Object[]{new Integer(4)};
      }

      this.callFunction("onGetUpdateAvailability", array);
    }
  }

  /**
   * Returns false only when resolving or deleting the directory throws; a missing directory counts
   * as success.
   */
  private boolean deleteIfExists() {
    try {
      String path = this.installation.appDirectory(this.location);
      if (FileStore.exists(path)) {
        FileStore.deleteDirectory(path);
      }

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private Object uninstall() {
    // Requires an installed copy at location 0 or 1 with no running task. State 3 is set at once
    // and the deletion is posted to TaskQueue, so the call returns true before any file is
    // touched.
    if (this.state == 2 && (this.flags & -2) == 0 && isValidLocation(this.location)) {
      this.state = 3;
      TaskQueue.instance.post(new Runnable() {
        public final void run() {
          AppInstaller.this.doUninstall(false);
        }
      });
      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }
  }

  /**
   * In silent mode, which is used when rolling back an install, no onUninstall events are fired.
   * Otherwise the result code is 3 when restoreState left state 0, and 4 when a copy at location 2
   * keeps state 2.
   */
  private void doUninstall(boolean silent) {
    if (!silent) {
      Object[] array = new Object[]{new Integer(1), new Integer(100), new Integer(100)};
      this.callFunction("onUninstall", array);
    }

    this.deleteIfExists();
    this.restoreState();
    this.writeMetadata();
    if (!silent) {
      Object[] array = new Object[]{new Integer(this.state == 0 ? 3 : 4)};
      this.callFunction("onUninstall", array);
    }
  }

  /**
   * Reads the archive twice from the same connection: one pass only counts entries for the
   * progress total, and the second writes each entry under the app directory. The listener does
   * nothing except abort on a pending cancel. After each file, [1, filesRead, totalFiles] is sent
   * on the current event; the same array object is reused each time.
   */
  private void extractArchive(String archiveUrl) throws Exception {
    FileConnection archiveFile = null;
    FileConnection outputFile = null;
    ArchiveReader reader = null;
    OutputStream out = null;
    int filesRead = 0;
    int totalFiles = 0;

    try {
      archiveFile = (FileConnection)Connector.open(archiveUrl, Connector.READ);
      reader = new ArchiveReader(archiveFile.openInputStream());
      while (reader.nextEntry() != null) {
        ++totalFiles;
      }

      reader.close();
      String outputDir = this.installation.appDirectory(this.location);
      try {
        FileStore.createDirectories(outputDir);
      } catch (IOException ex) {
      }

      Object[] array = new Object[]{new Integer(1), null, new Integer(totalFiles)};
      final String event = this.getEventName();
      reader = new ArchiveReader(archiveFile.openInputStream());
      ArchiveEntry entry = reader.nextEntry();

      Callback listener = new Callback() {
          public final void finish() {
          }

          public final void onFailure(Throwable error) {
          }

          public final void onProgress(long current, long total) throws IOException {
              if ((AppInstaller.this.flags & 0x20) != 0) {
                  throw new IOException("Cancelled via Application.cancel()");
              }
          }
      };

      while (entry != null) {
        // Each name is checked before it is appended to outputDir, so no entry can write outside
        // that directory.
        if (!isRelativeEntryName(entry.name)) {
          throw new IOException(getClass().getName() + ".extractArchive: invalid entry name: " + entry.name);
        }
        outputFile = FileStore.openForWrite(outputDir + entry.name);
        out = outputFile.openOutputStream();
        reader.extractTo(out, listener);
        // out is nulled even when close fails, so the outer handler does not close it a second
        // time.
        try {
          try {
            out.close();
            out = null;
          } catch (IOException ex) {
            out = null;
          }
        } catch (Throwable t) {
          out = null;
          throw t;
        }

        try {
          try {
            outputFile.close();
            outputFile = null;
          } catch (IOException ex) {
            outputFile = null;
          }
        } catch (Throwable t) {
          outputFile = null;
          throw t;
        }

        ++filesRead;
        array[1] = new Integer(filesRead);
        this.callFunction(event, array);
        entry = reader.nextEntry();
      }
    } catch (Throwable t) {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ex) {
        }
      }

      if (outputFile != null) {
        try {
          outputFile.close();
        } catch (IOException ex) {
        }
      }

      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
        }
      }

      if (archiveFile != null) {
        try {
          archiveFile.close();
        } catch (IOException ex) {
        }
      }

      throw t;
    }

    try {
      reader.close();
    } catch (IOException e) {
    }

    if (archiveFile != null) {
      try {
        archiveFile.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Identity fields are always copied to the script object. location and url change only in states
   * 2 and 0, so an in-progress state keeps the last published values.
   */
  private void writeMetadata() {
    scriptObject.setValue("vendorId", this.installation.vendorId);
    scriptObject.setValue("applicationId", this.installation.appId);
    scriptObject.setValue("version", this.installation.version);
    scriptObject.setValue("installSize", new Integer(this.installation.installSize));
    scriptObject.setValue("extra", this.installation.extra);
    if (this.state == 2) {
      scriptObject.setValue("location", new Integer(this.location));
      PimUrl url = new PimUrl(this.location, 0, this.installation.vendorId + '/' + this.installation.appId + '/');
      scriptObject.setValue("url", url.url);
    } else if (this.state == 0) {
      scriptObject.setValue("location", new Integer(3));
      scriptObject.removeValue("url");
    }
  }

  /**
   * With a path, the descriptor is read from that file. With a script object, the install location
   * is probed and its manifest reread; a parse error there clears descriptor, leaving state 0. A
   * descriptor matching the manifestPath of location 0, 1 or 2 marks the object installed at the
   * first match. Flag 0x01 is set when installed or when built from a script object, and any
   * exception leaves the defaults.
   */
  private void load(ScriptObject obj, String path) {
    try {
      String descriptor;
      if (obj == null) {
        descriptor = path;
        this.installation = AppDescriptor.fromLocation(descriptor);
      } else {
        this.installation = AppDescriptor.fromObject(obj);
        this.location = this.installation.probeInstallLocation();
        if (this.location != 3) {
          descriptor = this.installation.manifestPath(this.location);

          try {
            this.installation = AppDescriptor.fromLocation(descriptor);
          } catch (SAXException e) {
            descriptor = null;
          }
        } else {
          descriptor = path;
        }
      }

      if (descriptor != null) {
        int[] locations = new int[] { 0, 1, 2 };

        for (int i = 0; i < locations.length; i++) {
          try {
            if (descriptor.equals(this.installation.manifestPath(locations[i]))) {
              this.state = 2;
              this.location = locations[i];
              break;
            }
          } catch (Exception e) {
          }
        }
      }

      this.flags = BitUtil.setFlag(this.flags, 1, this.state == 2 || obj != null);
    } catch (Exception ex) {
    }
  }
}
