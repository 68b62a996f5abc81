package unnamed;

/**
 * Makes the connection for a URL of the kind the factory serves (PimConnectionFactory: pim://).
 */
public interface ConnectionFactory {
    /**
     * IllegalArgumentException is unchecked, so this declaration does not force callers to catch
     * it.
     */
    ResourceConnection createConnection(String url) throws IllegalArgumentException;
}
