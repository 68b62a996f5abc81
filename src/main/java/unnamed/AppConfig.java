/*
 * Loads the application's settings from MIDlet properties into static fields and keeps a table of
 * key codes used to classify key events. load reads the required settings, falling back to a fixed
 * default set if any is missing or malformed, then reads the optional ones. It then rotates the
 * direction keys in landscape and finally builds a sorted key map and a mask of down-only keys.
 * keyState reads that map, so it is meant to be called only after load.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AppConfig
{
    public static String rootPath = null;
    public static String videoPath = null;
    /**
     * Slots are 0 PageUp, 1 PageDown, 2 Left, 3 Right, 4 Up, 5 Down, 6 Select, 7 Back, 8 EndCall,
     * 9 HomeScreen, 10 SendCall, 11 VolDown, 12 VolUp, 13 SlideOpen and 14 SlideClose; 0x80000000
     * marks a slot with no key.
     */
    public static final int keyCodes[] = new int[15];
    public static String screenType = null;
    public static boolean documentCaching = true;
    public static boolean portrait = true;
    /**
     * Sorted copy of the key codes that are set; an index into it is the bit position used in
     * downOnlyMask.
     */
    private static int keyMap[] = null;
    private static long downOnlyMask = 0L;
    public static String userAgent = null;
    public static int maxSockets;
    public static String batteryProp = null;
    public static long powerPeriod;
    public static String imsi = null;
    public static String imei = null;
    public static int maxRetries = 5;
    public static String appVersion = null;
    /**
     * Upper bound on how many recycled Token instances the pool keeps.
     */
    public static int poolLimit = 50;
    public static String splashFile = null;
    public static String swfFile = null;

    private AppConfig()
    {
    }

    public static boolean isSunWtk()
    {
        String platform;
        // True only when microedition.platform equals the exact string checked here.
        if((platform = System.getProperty("microedition.platform")) != null && platform.equals("SunMicrosystems_wtk"))
            return true;
        else
            return false;
    }

    public static int keyState(int keyCode)
    {
        // A non-negative code counts as a normal key (1) without any lookup; a negative code gives
        // 2 if marked down-only, 1 if configured, 0 if unknown. For example, with the default
        // config -5 is configured and gives 1.
        if(keyCode >= 0)
            return 1;
        int idx;
        if((idx = IntArrays.binarySearch(keyMap, keyCode)) >= 0)
            if((downOnlyMask & 1L << idx) != 0L)
                return 2;
            else
                return 1;
        else
            return 0;
    }

    public static boolean load(MIDlet midlet)
    {
        // The non-short-circuit & makes loadOptional run even when loadConfig failed, so portrait
        // and the slide keys are still read; the result is false if the required settings fell
        // back to defaults. loadOptional sets portrait, so the rotation below must follow both
        // loads.
        boolean rc = loadConfig(midlet) & loadOptional(midlet);
        // In landscape the direction keys are rotated
        if(!portrait)
        {
            // Up moves into Left, Right into Up, Down into Right and Left into Down. With the
            // defaults Left -3, Right -4, Up -1, Down -2, this gives Left -1, Up -4, Right -2,
            // Down -3.
            int t = keyCodes[2];
            keyCodes[2] = keyCodes[4];
            keyCodes[4] = keyCodes[3];
            keyCodes[3] = keyCodes[5];
            keyCodes[5] = t;
        }
        // Runs last so the key map sees the rotated and slide key codes.
        loadKeyFilter(midlet);
        return rc;
    }

    private static void loadKeyFilter(MIDlet midlet)
    {
        int count = 0;
        int n = 0;
        int stop = keyCodes.length;
        // Counts the set slots first so keyMap has exactly that size; a code of 0 is not the unset
        // marker and is included.
        for(int i = 0; i < stop; i++)
            if(keyCodes[i] != 0x80000000)
                n++;

        keyMap = new int[n];
        for(int i = 0; i < stop; i++)
            if(keyCodes[i] != 0x80000000)
                keyMap[count++] = keyCodes[i];

        // Sorting lets keyState and the down-only lookup below use binary search.
        IntArrays.sort(keyMap);
        String item;
        if((item = midlet.getAppProperty("keyFilter.DownOnly")) != null)
        {
            int start = 0;
            // Splits the list on commas, e.g. Left,Right gives Left then Right, each looked up as
            // keyCode. plus the name; an empty name between two commas is looked up too.
            for(int end = item.length(); start < end;)
            {
                String s;
                if((n = item.indexOf(',', start)) < 0)
                {
                    s = item.substring(start);
                    start = item.length();
                } else
                {
                    s = item.substring(start, n);
                    start = n + 1;
                }
                if(s != null)
                {
                    String prop = new StringBuffer().append("keyCode.").append(s).toString();
                    try
                    {
                        String keyCodeNum = midlet.getAppProperty(prop);
                        int keyCode = Integer.parseInt(keyCodeNum);
                        int idx = IntArrays.binarySearch(keyMap, keyCode);
                        // Sets the bit for the key's position in the sorted keyMap; a value that
                        // fails to parse is skipped by the catch.
                        downOnlyMask |= 1L << idx;
                    }
                    catch(NumberFormatException e)
                    {
                    }
                }
            }

        }
    }

    private static boolean loadConfig(MIDlet midlet)
    {
        boolean rc = false;
        try
        {
            rootPath = midlet.getAppProperty("filesystem.root");
            videoPath = midlet.getAppProperty("filesystem.video.path");
            // A missing screen.type makes toLowerCase throw, which, like any missing or
            // non-numeric required value, sends the whole load to the defaults below.
            screenType = midlet.getAppProperty("screen.type").toLowerCase();
            keyCodes[0] = Integer.parseInt(midlet.getAppProperty("keyCode.PageUp"));
            keyCodes[1] = Integer.parseInt(midlet.getAppProperty("keyCode.PageDown"));
            keyCodes[2] = Integer.parseInt(midlet.getAppProperty("keyCode.Left"));
            keyCodes[3] = Integer.parseInt(midlet.getAppProperty("keyCode.Right"));
            keyCodes[6] = Integer.parseInt(midlet.getAppProperty("keyCode.Select"));
            keyCodes[4] = Integer.parseInt(midlet.getAppProperty("keyCode.Up"));
            keyCodes[5] = Integer.parseInt(midlet.getAppProperty("keyCode.Down"));
            keyCodes[7] = Integer.parseInt(midlet.getAppProperty("keyCode.Back"));
            keyCodes[8] = Integer.parseInt(midlet.getAppProperty("keyCode.EndCall"));
            keyCodes[9] = Integer.parseInt(midlet.getAppProperty("keyCode.HomeScreen"));
            keyCodes[10] = Integer.parseInt(midlet.getAppProperty("keyCode.SendCall"));
            keyCodes[11] = Integer.parseInt(midlet.getAppProperty("keyCode.VolDown"));
            keyCodes[12] = Integer.parseInt(midlet.getAppProperty("keyCode.VolUp"));
            userAgent = midlet.getAppProperty("httpclient.useragent");
            maxSockets = Integer.parseInt(midlet.getAppProperty("httpclient.maxsockets"));
            batteryProp = midlet.getAppProperty("batterylevel.propname");
            powerPeriod = Long.parseLong(midlet.getAppProperty("power.timerperiod"));
            imsi = midlet.getAppProperty("com.bluestreak.device.property.imsi");
            imei = midlet.getAppProperty("com.bluestreak.device.property.imei");
            swfFile = midlet.getAppProperty("swfFile");
            appVersion = midlet.getAppProperty("MIDlet-Version");
            // rc becomes true only when every required property was read and parsed.
            rc = true;
        }
        catch(Throwable t)
        {
            // Logs a warning using the name of this class.
            DebugLog.log(new StringBuffer().append(AppConfig.class.getName()).append(" WARNING: loading default config").toString());
            // The defaults overwrite every required field, including any already read before the
            // failure.
            rootPath = "file:///root1/DemoApps/";
            videoPath = "file:///root1/DemoApps/videos/";
            screenType = "qvga";
            keyCodes[0] = -6;
            keyCodes[1] = -7;
            keyCodes[2] = -3;
            keyCodes[3] = -4;
            keyCodes[6] = -5;
            keyCodes[4] = -1;
            keyCodes[5] = -2;
            keyCodes[7] = 1;
            keyCodes[8] = 2;
            keyCodes[9] = 3;
            keyCodes[10] = 4;
            keyCodes[11] = 5;
            keyCodes[12] = 6;
            userAgent = "WTK";
            maxSockets = 5;
            batteryProp = "batterylevel";
            powerPeriod = 20000L;
            imsi = "com.sample.none";
            imei = "com.sample.none";
        }
        return rc;
    }

    private static boolean loadOptional(MIDlet midlet)
    {
        try
        {
            splashFile = midlet.getAppProperty("splashFile");
        }
        catch(Throwable t) { }
        String docCache;
        // Caching stays on unless the property is disabled, ignoring case; a missing property
        // keeps it on.
        documentCaching = (docCache = midlet.getAppProperty("documentCaching")) == null || !docCache.equalsIgnoreCase("disabled");
        String orient;
        // Portrait unless orientation is landscape, ignoring case.
        portrait = (orient = midlet.getAppProperty("orientation")) == null || !orient.equalsIgnoreCase("landscape");
        // The slide keys are optional and get the unset marker when absent.
        loadKeyCode(midlet, "keyCode.SlideOpen", 13);
        loadKeyCode(midlet, "keyCode.SlideClose", 14);
        String download = midlet.getAppProperty("ui.download");
        boolean enableDownload = Boolean.TRUE.toString().equalsIgnoreCase(download);
        return true;
    }

    private static void loadKeyCode(MIDlet midlet, String propertyName, int index)
    {
        String propertyValue;
        // An absent property writes the unset marker; an unparsable one leaves the slot's earlier
        // value unchanged.
        if((propertyValue = midlet.getAppProperty(propertyName)) == null)
        {
            keyCodes[index] = 0x80000000;
            return;
        }
        try
        {
            keyCodes[index] = Integer.parseInt(propertyValue);
        }
        catch(NumberFormatException e) { }
    }

}
