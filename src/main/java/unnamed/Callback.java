package unnamed;

import java.io.IOException;

/**
 * Receives the outcome of a transfer (a Request or an archive extraction).
 */
public interface Callback {
    /**
     * The transfer ended successfully.
     */
    void finish();

    /**
     * The transfer ended with an error.
     */
    void onFailure(Throwable error);

    /**
     * done bytes of total so far (total is 0 or less when unknown). Throwing aborts the transfer.
     */
    void onProgress(long done, long total) throws IOException;
}
