/*
 * Throws a RuntimeException carrying the message when a required condition is false.
 */
package unnamed;

public final class Assert
{
    public static void require(boolean condition, String message)
    {
        if(!condition)
            throw new RuntimeException(message);
        else
            return;
    }
}
