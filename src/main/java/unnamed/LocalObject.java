package unnamed;

/**
 * A SharedObject: the local store named by a movie-relative directory and an optional file name,
 * whose stored values live in its data member.
 */
public final class LocalObject extends ScriptObject {
    public String name;

    public LocalObject(ScriptObject prototype) {
        super(prototype);
    }

    public int getClassId() {
        return 22;
    }

    /**
     * Names this object after dir and fileName and gives it an empty data object; fails for an
     * empty directory.
     */
    public boolean open(String dir, String fileName) {
        if (dir.length() == 0) {
            return false;
        }
        name = fileName == null ? dir : dir + fileName;
        setMember("data", Player.instance().objectConstructor.newInstance(Arguments.EMPTY), 0);
        return true;
    }
}
