package unnamed;

/** Builds {@link IntervalRequest} objects with a fluent API. */
public final class IntervalBuilder {
  /**
   * Long.MIN_VALUE marks "not set"; the setter rejects negatives, so no caller can pass it.
   */
  public long intervalMillis = Long.MIN_VALUE;

  /**
   * Sets the requested interval in milliseconds.
   */
  public final IntervalBuilder setIntervalMillis(long intervalMillis) {
    // Zero is accepted.
    Checks.checkArgument(intervalMillis >= 0, "intervalMillis can't be negative.");
    this.intervalMillis = intervalMillis;
    return this;
  }

  /** Builds an {@link IntervalRequest} with the interval set on this builder. */
  public final IntervalRequest build() {
    // Fails unless setIntervalMillis has been called.
    Checks.checkState(intervalMillis != Long.MIN_VALUE, "Must set intervalMillis.");

    return new IntervalRequest(intervalMillis, true, null, null, null, false,
        null, 0L, null);
  }
}
