package unnamed;

/** A condition that can be checked. */
public interface Condition {
    /**
     * Returns whether the condition holds at the moment of the call.
     */
    boolean isSatisfied();
}
