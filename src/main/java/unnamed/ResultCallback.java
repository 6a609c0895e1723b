package unnamed;

/**
 * A callback interface for receiving a result.
 */
public interface ResultCallback {
    /**
     * Implementations receive the result as a single ResultData argument.
     */
    void onResult(ResultData result);
}
