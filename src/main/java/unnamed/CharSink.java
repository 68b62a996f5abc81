/*
 * Abstract output target that accepts text either as whole strings or as single characters.
 */
package unnamed;

import java.io.IOException;

public abstract class CharSink {
    public abstract void writeString(String s) throws IOException;

    public abstract void writeChar(char ch) throws IOException;
}
