/*
 * Abstract script object for display items that can save a pointer to themselves in a handle entry
 * and be found again from it. store writes a marker id and the object itself; restore returns the
 * object only when the marker matches, otherwise null. Subclasses supply the bounds, visibility,
 * alpha, rotation and blend mode setters.
 */
package unnamed;

public abstract class StoredDisplayObject extends ScriptObject
{
    // Only entries carrying the magic id written by store() hold an object pointer
    public static StoredDisplayObject restore(ScriptObjectHandle entry)
    {
        if(((Integer)entry.getValue("_uniqueId")).intValue() == 390053735)
            return (StoredDisplayObject)entry.getValue("_objPtr");
        else
            return null;
    }

    public void store(ScriptObjectHandle entry)
    {
        entry.setValue("_uniqueId", new Integer(390053735));
        entry.setValue("_objPtr", this);
    }

    public abstract void setBounds(int i, int j, int k, int l);

    public abstract void setVisible(boolean visible);

    public abstract void setAlpha(int alpha);

    public abstract void setRotation(int rotation);

    public abstract void setBlendMode(int blendMode);
}
