package unnamed;

/**
 * Represents a listener for a pair of float values.
 */
public interface FloatPairListener {
    /**
     * Called with a pair of float values.
     * @param first The first float in the pair.
     * @param second The second float in the pair.
     */
    void onChange(float first, float second);
}
