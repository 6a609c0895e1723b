package unnamed;

/** Always supplies {@code null}. */
public abstract class NullSupplier {
  /**
   * Takes no input and has no side effects; callers must handle the null result.
   */
  public static Object get() {
    return null;
  }
}
