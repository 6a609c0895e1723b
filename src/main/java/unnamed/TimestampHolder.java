package unnamed;

/**
 * Holds a mutable {@code long} value.
 */
public final class TimestampHolder {
    /**
     * Public and unsynchronized; 0 until assigned.
     */
    public long value;
}
