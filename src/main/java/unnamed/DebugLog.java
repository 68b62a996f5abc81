package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DebugLog {
    public static boolean enabled = false;
    private static String tracePath;

    /**
     * Always prints to standard output. When enabled, the message is also appended to
     * java_traces.txt under AppConfig.rootPath, which is skipped until rootPath is set.
     */
    public static void log(String msg) {
        String msg2 = msg;
        System.out.println(msg2);
        if (!enabled) {
            return;
        }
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
                FileConnection fc2 = (FileConnection) Connector.open(tracePath);
                fc = fc2;
                if (!fc2.exists()) {
                    fc.create();
                }
                // Opening at the current file size appends instead of overwriting.
                OutputStream openOutputStream = fc.openOutputStream(fc.fileSize());
                os = openOutputStream;
                openOutputStream.write(msg2.getBytes());
                // Each message ends with CR LF.
                os.write(13);
                os.write(10);
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable th) {
                    }
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Throwable th2) {
                    }
                }
            } catch (IOException e) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable th3) {
                    }
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Throwable th4) {
                    }
                }
            }
        } catch (Throwable th5) {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable th6) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Throwable th7) {
                }
            }
            // Other throwables are rethrown after closing. An IOException is swallowed, so logging
            // never fails the caller with one.
            throw th5;
        }
    }
}
