/*
 * Each script call is served by one lazily created VideoPlayer. invoke maps a function's position
 * in getFunctionNames to a player call. The player calls back onMediaEvent, which forwards the
 * event to the script environment. If no player can be made, every function answers false.
 */
package unnamed;

/**
 * The "Display" library: plays video on the player canvas through a VideoPlayer (made on first
 * use) and, as its MediaListener, reports the player's events to script as
 * onVideoEvent(code) on the root object.
 */
public final class DisplayLibrary extends NativeLibrary implements MediaListener {
    private final ScriptEnvironment context;
    private final VideoCanvas canvas;
    private VideoPlayer video;

    public DisplayLibrary(ScriptObjectHandle root, ScriptEnvironment context, VideoCanvas canvas) {
        super(root, "Display");
        this.context = context;
        this.canvas = canvas;
    }

    public String[] getFunctionNames() {
        return new String[] {"openVideo", "playVideo", "pauseVideo", "stopVideo", "closeVideo", "setVideoLocation",
            "setVideoSize", "setVideoVisible", "setVideoVolume", "setVideoRotation"};
    }

    /**
     * id is the index into getFunctionNames, so the two lists must keep the same order. Ids 0 to 4
     * return the player's success as a Boolean. Ids 5 to 9 and any unknown id return UNDEFINED.
     */
    public Object invoke(int id, Arguments args) {
        VideoPlayer v = video();
        // This also covers the setters. Because video stays null, creation is tried again on the
        // next call.
        if (v == null) {
            return Boolean.FALSE;
        }
        switch (id) {
            case 0:
                return v.open(Values.toStringValue(args.get(0))) ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return v.resume() ? Boolean.TRUE : Boolean.FALSE;
            case 2:
                return v.pause() ? Boolean.TRUE : Boolean.FALSE;
            case 3:
                return v.stop() ? Boolean.TRUE : Boolean.FALSE;
            case 4:
                return v.close() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                v.setLocation(Values.toInt(args.get(0)), Values.toInt(args.get(1)));
                break;
            case 6:
                v.setSize(Values.toInt(args.get(0)), Values.toInt(args.get(1)));
                break;
            case 7:
                v.setVisible(Values.toBoolean(args.get(0)));
                break;
            case 8:
                v.setVolume(Values.toInt(args.get(0)));
                break;
            case 9:
                v.setRotation(Values.toInt(args.get(0)));
                break;
        }
        return Values.UNDEFINED;
    }

    public void onMediaEvent(int code, int value) {
        // Only the event code reaches script; value is dropped.
        context.fire("onVideoEvent", new Object[] {new Integer(code)});
    }

    private VideoPlayer video() {
        if (video == null) {
            video = VideoPlayer.create(canvas);
            if (video != null) {
                // The listener is registered just once, when the player is first made.
                video.setListener(this);
            }
        }
        return video;
    }
}
