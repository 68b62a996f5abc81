package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A SharedObject: the local store named by a movie-relative directory and an optional file name,
 * whose stored values live in its data member. The store is the record store of that name; its
 * first record holds data's values as (name, type, value) entries.
 */
public final class LocalObject extends ScriptObject {
    public static PropertyTable propertyTable;
    /**
     * Id 336 is the one invoke dispatches to flush.
     */
    private static PropertyDef[] properties = new PropertyDef[] {
        new PropertyDef("flush", 336, 20)
    };
    public String name;
    private RecordStore store;

    public LocalObject(ScriptObject prototype) {
        super(prototype);
    }

    public int getClassId() {
        return 22;
    }

    public PropertyTable getPropertyTable() {
        return propertyTable;
    }

    /**
     * Names this object after dir and fileName, opens the record store of that name and loads the
     * data object from it; fails for an empty directory or when the record store refuses the name.
     */
    public boolean open(String dir, String fileName) {
        if (dir.length() == 0) {
            return false;
        }
        // Joined with no separator: dir "/a/" and fileName "b" give "/a/b".
        name = fileName == null ? dir : dir + fileName;
        ScriptObject data = Player.instance().objectConstructor.newInstance(Arguments.EMPTY);
        try {
            // true creates the store when it does not exist yet, which leaves it with no records.
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                // Record 1 is the first record of a store; all of data lives in it.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Entries run to the end of the record; a short record throws and open fails with
                // data unset.
                while (in.available() > 0) {
                    String key = in.readUTF();
                    // Type bytes match those flush writes; 0 (undefined) and any unknown type
                    // carry no value bytes.
                    switch (in.readByte()) {
                        case 1: data.setMember(key, Values.NULL, 0); break;
                        case 2: data.setMember(key, in.readBoolean() ? Boolean.TRUE : Boolean.FALSE, 0); break;
                        case 3: data.setMember(key, new Integer(in.readInt()), 0); break;
                        case 4: data.setMember(key, new Float(in.readFloat()), 0); break;
                        case 5: data.setMember(key, in.readUTF(), 0); break;
                        default: data.setMember(key, Values.UNDEFINED, 0); break;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Only set after a full read, so a failed open leaves no data member.
        setMember("data", data, 0);
        return true;
    }

    public Object invoke(int id, Arguments args) {
        switch (id) {
            case 336: return flush();
            default: return super.invoke(id, args);
        }
    }

    /**
     * Writes data's own numbers, strings, booleans, nulls and undefineds to the record store;
     * other values are left out. False when the store cannot be written.
     */
    private Object flush() {
        // enumerate(false) fills the runtime's shared enumeration list, which is why it is cleared
        // first.
        ScriptObject data = Values.toObject(getMember("data"));
        Vector names = Player.instance().enumeration.names;
        Player.instance().enumeration.clear();
        if (data != null) {
            data.enumerate(false);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < names.size(); i++) {
                String key = (String) names.elementAt(i);
                Object v = data.getMember(key, false);
                // Only these six kinds are stored; numbers held in any type other than Integer and
                // Float are skipped, as are objects.
                int type = v == Values.UNDEFINED ? 0 : v == Values.NULL ? 1 : v instanceof Boolean ? 2
                    : v instanceof Integer ? 3 : v instanceof Float ? 4 : v instanceof String ? 5 : -1;
                if (type < 0) {
                    continue;
                }
                // Undefined and null entries are just the key and the type byte.
                out.writeUTF(key);
                out.writeByte(type);
                if (type == 2) {
                    out.writeBoolean(((Boolean) v).booleanValue());
                } else if (type == 3) {
                    out.writeInt(((Integer) v).intValue());
                } else if (type == 4) {
                    out.writeFloat(((Float) v).floatValue());
                } else if (type == 5) {
                    out.writeUTF((String) v);
                }
            }
            byte[] b = bytes.toByteArray();
            // The first add in an empty store becomes record 1, the one open reads; afterwards the
            // record is overwritten whole.
            if (store.getNumRecords() == 0) {
                store.addRecord(b, 0, b.length);
            } else {
                store.setRecord(1, b, 0, b.length);
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    static { propertyTable = new PropertyTable(properties, ScriptObject.propertyTable); }
}
