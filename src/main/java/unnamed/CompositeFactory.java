/*
 * Builds a LocationService by pulling one value from each of five ApplicationProvider instances
 * and passing them in order to the LocationService constructor. get calls every provider each time
 * it runs, while create only wraps the providers without calling them. newInstance skips the
 * providers and takes ready dependencies.
 */
package unnamed;

public final class CompositeFactory implements ObjectFactory {
  /**
   * The first two providers must yield LocationStore values, the third a TokenRepository, the
   * fourth a LocationApi and the fifth a SchedulerProvider. get casts each result, so a provider
   * of the wrong type fails with ClassCastException when get runs, not when the factory is built.
   */
  public final ApplicationProvider firstProvider;
  public final ApplicationProvider secondProvider;
  public final ApplicationProvider thirdProvider;
  public final ApplicationProvider fourthProvider;
  public final ApplicationProvider fifthProvider;

  public CompositeFactory(ApplicationProvider firstProvider, ApplicationProvider secondProvider, ApplicationProvider thirdProvider, ApplicationProvider fourthProvider, ApplicationProvider fifthProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.fourthProvider = fourthProvider;
    this.fifthProvider = fifthProvider;
  }

  @Override
  public LocationService get() {
    return newInstance((LocationStore) this.firstProvider.get(), (LocationStore) this.secondProvider.get(), (TokenRepository) this.thirdProvider.get(), (LocationApi) this.fourthProvider.get(), (SchedulerProvider) this.fifthProvider.get());
  }

  public static CompositeFactory create(ApplicationProvider firstProvider, ApplicationProvider secondProvider, ApplicationProvider thirdProvider, ApplicationProvider fourthProvider, ApplicationProvider fifthProvider) {
    return new CompositeFactory(firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider);
  }

  /**
   * Argument order matters: both stores share the type LocationStore, so swapping the first two
   * still compiles but places each store in the other's constructor slot.
   */
  public static LocationService newInstance(LocationStore deleteLocationRepository, LocationStore databaseTableLocationDataSource, TokenRepository tokenRepository, LocationApi locationApi, SchedulerProvider schedulerProvider) {
    return new LocationService(deleteLocationRepository, databaseTableLocationDataSource, tokenRepository, locationApi, schedulerProvider);
  }
}
