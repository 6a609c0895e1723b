/*
 * Builds a CombinedResult on each get() call by pulling one value from each of four Provider
 * fields, casting them and handing them to the static create method. Instances come from the
 * constructor or of(); create can also be called directly with values already resolved.
 */
package unnamed;

public final class FourDependencyFactory implements Provider4 {

  public final Provider firstProvider;
  public final Provider secondProvider;
  public final Provider thirdProvider;
  public final Provider fourthProvider;

  public FourDependencyFactory(
      Provider firstProvider, Provider secondProvider, Provider thirdProvider, Provider fourthProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.fourthProvider = fourthProvider;
  }

  public static FourDependencyFactory of(Provider firstProvider, Provider secondProvider, Provider thirdProvider, Provider fourthProvider) {
    return new FourDependencyFactory(
        firstProvider, secondProvider, thirdProvider, fourthProvider);
  }

  /**
   * The second argument is cast to Payload here, so a value of any other type fails with
   * ClassCastException.
   */
  public static CombinedResult create(ContextHolder2 firstObject, Object secondObject, BleDevice printerCommands, CallbackSource context) {
    return new CombinedResult(
        firstObject, (Payload) secondObject, printerCommands, context);
  }

  @Override
  public CombinedResult get() {
    // The providers are queried in field order, first to fourth, on every call, and this method
    // stores nothing between calls.
    return create(
        (ContextHolder2) this.firstProvider.get(),
        this.secondProvider.get(),
        (BleDevice) this.thirdProvider.get(),
        (CallbackSource) this.fourthProvider.get());
  }
}
