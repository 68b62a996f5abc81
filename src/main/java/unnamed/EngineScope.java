package unnamed;

/**
 * STAND-IN part of the movie engine core (see Engine): the scope in which an engine is set up.
 * Entering makes the engine the current one, so the static Engine calls act on it; leaving marks
 * its set-up as done, from when on it takes keys and pointer events.
 */
public final class EngineScope {
    private final Engine engine;

    public EngineScope(Engine engine) {
        this.engine = engine;
        // From here the static Engine calls act on this engine, until another is made current.
        Engine.setCurrent(engine);
    }

    public void exit() {
        engine.ready = true;
    }
}
