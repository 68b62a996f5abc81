package unnamed;

/**
 * A yes/no test that can be evaluated at any time.
 */
public interface Condition {
    /**
     * Can be called repeatedly. Each call tests the state at that moment.
     */
    boolean evaluate();
}
