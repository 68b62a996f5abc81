/*
 * A callback that decides whether a text element at a given x is accepted.
 */
package unnamed;

public interface Filter {

    public abstract boolean accept(TextElement sprite, int x);

}
