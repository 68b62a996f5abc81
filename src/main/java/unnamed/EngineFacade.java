/*
 * Connects the host to the Engine. An instance creates its own Engine in initialize and disposes
 * of it in release. Static entry points read content headers, flush the movie, reset engine state
 * and route input. The shared defaultConfig starts as ConfigState(1, 3) and is reset or replaced
 * along with the engine.
 */
package unnamed;

/**
 * Every engine operation synchronises on EngineFacade.class, so engines are never touched
 * concurrently from these entry points.
 */
public class EngineFacade {
    private Engine engine;
    public static ConfigState defaultConfig = new ConfigState(1, 3);

    public final void initialize(Stage stage, Content html, int width, int height, RenderTarget renderer, ScriptEnvironment scriptHandle) {
        this.engine = new Engine();
        synchronized (EngineFacade.class) {
            // The EngineScope is opened on the new engine before loading and is exited only after
            // the movie is attached, so all four steps run inside it.
            EngineScope engineLock = new EngineScope(this.engine);
            Engine.getLoader().load(html);
            this.engine.init(stage, width, height, html.getOptions());
            stage.setRootHandle(new ScriptObjectHandle(Engine.getRootObject()));
            Engine.getMovie().attach(html, renderer);
            engineLock.exit();
        }
    }

    public static boolean readInfo(Content html, ContentInfo result) {
        boolean reading = true;
        synchronized (EngineFacade.class) {
            HeaderReader browser;
            // Only the header of the content bytes is parsed. If parsing fails, result is left
            // untouched and false is returned.
            if ((browser = new HeaderReader(html.getData(), false, true)).read()) {
                // Each result field is written only when its current value is not
                // Integer.MIN_VALUE, so a field the caller set to that value keeps it. Width and
                // height are converted with Units.toPixels.
                if (result.version != Integer.MIN_VALUE) {
                    result.version = browser.version;
                }
                Size pageInfo = browser.getFrameSize();
                if (result.width != Integer.MIN_VALUE) {
                    result.width = Units.toPixels(pageInfo.width);
                }
                if (result.height != Integer.MIN_VALUE) {
                    result.height = Units.toPixels(pageInfo.height);
                }
                if (result.frameCount != Integer.MIN_VALUE) {
                    result.frameCount = browser.frameCount;
                }
            } else {
                reading = false;
            }
        }
        return reading;
    }

    public static void flush() {
        synchronized (EngineFacade.class) {
            Engine.getMovie().flush();
        }
    }

    public static void reset() {
        synchronized (EngineFacade.class) {
            // The engine reset and the config reset each take the lock on their own, one after the
            // other.
            Engine.resetAll();
        }
        synchronized (EngineFacade.class) {
            defaultConfig.reset();
        }
    }

    public static void applyMode(int modifier, int flags, boolean enabled) {
        synchronized (EngineFacade.class) {
            switch (modifier) {
                case 0:
                    // Mode 0 passes flags whole plus its low 16 bits. Mode 1 splits flags into its
                    // high and low halves, so 196613 gives 3 and 5. Any other mode is ignored.
                    Engine.dispatchKey(flags, flags & 65535, enabled);
                    break;
                case 1:
                    Engine.dispatchPointer(flags >> 16, flags & 65535, enabled);
                    break;
            }
        }
    }

    public final void release() {
        synchronized (EngineFacade.class) {
            // This engine is made current only while dispose runs, and the previously current
            // engine is restored afterwards. defaultConfig is then replaced with a fresh
            // ConfigState(1, 3).
            Engine previous = Engine.current();
            Engine.setCurrent(this.engine);
            this.engine.dispose();
            Engine.setCurrent(previous);
            defaultConfig = new ConfigState(1, 3);
        }
    }
}
