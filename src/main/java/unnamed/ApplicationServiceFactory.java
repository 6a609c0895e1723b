/*
 * Supplies an AnalyticsTracker on each get() call by reading the Application from the held
 * ApplicationProvider and passing it to TrackerFactory.createTracker. The static create and
 * provide helpers let callers build the factory, or a tracker, without going through an instance.
 */
package unnamed;

import android.app.Application;

/**
 * Provides an AnalyticsTracker created by a TrackerFactory from the Application.
 */
public final class ApplicationServiceFactory implements Provider3 {
    public final TrackerFactory module;
    public final ApplicationProvider applicationProvider;

    public ApplicationServiceFactory(TrackerFactory module, ApplicationProvider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ApplicationServiceFactory create(TrackerFactory module, ApplicationProvider applicationProvider) {
        return new ApplicationServiceFactory(module, applicationProvider);
    }

    public static AnalyticsTracker provide(TrackerFactory module, Application application) {
        // Nothing is cached here, so every call asks the module for a tracker again.
        return (AnalyticsTracker) FactoryHelper.requireNonNull(module.createTracker(application));
    }

    @Override
    public AnalyticsTracker get() {
        return provide(module, (Application) applicationProvider.get());
    }
}
