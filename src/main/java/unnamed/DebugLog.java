/*
 * Writes a debug message to standard output. Once enabled is true and AppConfig.rootPath is known,
 * it also appends the message as a CR LF terminated line to java_traces.txt under that root.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DebugLog {
    public static boolean enabled = false;
    private static String tracePath;

    public static void log(String msg) {
        System.out.println(msg);
        if (!enabled) {
            return;
        }
        // The trace path is built once, on the first enabled call after rootPath is set; until
        // then messages only go to standard output.
        if (tracePath == null && AppConfig.rootPath != null) {
            tracePath = new StringBuffer().append(AppConfig.rootPath).append("java_traces.txt").toString();
        }
        if (tracePath == null) {
            return;
        }
        FileConnection fc = null;
        OutputStream os = null;
        try {
            try {
                fc = (FileConnection) Connector.open(tracePath);
                if (!fc.exists()) {
                    fc.create();
                }
                // Opening the stream at the current file size appends to the existing log instead
                // of overwriting it, and the file is created on first use.
                os = fc.openOutputStream(fc.fileSize());
                // getBytes encodes the message with the platform default charset.
                os.write(msg.getBytes());
                // Bytes 13 and 10 end each entry with CR LF.
                os.write(13);
                os.write(10);
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Throwable ignored) {
                    }
                }
            } catch (IOException e) {
                // An IOException closes whatever was opened and is swallowed, so an I/O failure
                // does not reach the caller. Other throwables are closed the same way and
                // rethrown.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable t) {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable ignored) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Throwable ignored) {
                }
            }
            throw t;
        }
    }
}
