/*
 * Registers how each dependency is built from the container. The API client gets a base URL from
 * AppConfig with a fixed fallback, Tracker and Session as request interceptors, and a 5-second
 * timeout. The config provider, clock provider and config service each create a service with only
 * the Tracker interceptor and pass it to ServiceHolder.hold. Each of those three then builds its
 * own object with null where the service would go.
 */
package unnamed

import java.util.concurrent.TimeUnit

internal object SeldevelModule : DependencyModule {
    override fun DependencyScope.install() {
        container.define(ConfigRepository2::class, ScopedDefinition {
            ConfigRepository2(container.get(DataStore::class, Parameters()))
        })
        container.define(Tracker::class, FactoryDefinition {
            Tracker(container.get(ConfigRepository2::class, Parameters()))
        })
        container.define(Session::class, FactoryDefinition {
            Session()
        })
        container.define(ApiClient::class, ScopedDefinition {
            val config = container.get(AppConfig::class, Parameters())
            // A null apiBaseUrl falls back to the fixed default host; the parse result is the root
            // for every request path.
            val baseUrl = BaseUrl.parse(config.apiBaseUrl ?: "https://api.seldevel.net/")
            // Interceptor order follows this list, Tracker before Session.
            val interceptors = listOf<RequestInterceptor>(
                container.get(Tracker::class, Parameters()),
                container.get(Session::class, Parameters())
            )
            // The lambda configures the client builder, setting a 5-second timeout in seconds.
            val service = ServiceFactory(baseUrl, interceptors) { it.timeout(5L, TimeUnit.SECONDS) }
                .create(ApiService::class)
            ApiClient(service, config, container.get(Storage::class, Parameters()))
        })
        container.define(ConfigProvider::class, ScopedDefinition {
            val config = container.get(AppConfig::class, Parameters())
            val baseUrl = BaseUrl.parse(config.cdnBaseUrl ?: "https://fast.seldevel.com/")
            val interceptors = listOf(container.get(Tracker::class, Parameters()))
            ServiceHolder.hold(ServiceFactory(baseUrl, interceptors).create(ConfigProviderService::class))
            // The provider is constructed without the service.
            ConfigProvider(null, container.get(AppConfig::class, Parameters()))
        })
        container.define(ClockProvider::class, ScopedDefinition {
            val interceptors = listOf(container.get(Tracker::class, Parameters()))
            // No base URL is passed here, unlike the config provider, which uses cdnBaseUrl or its
            // fallback.
            ServiceHolder.hold(ServiceFactory(null, interceptors).create(ClockService::class))
            ClockProvider(
                null,
                container.get(AppConfig::class, Parameters()),
                container.get(Environment::class, Parameters())
            )
        })
        // Like the clock provider, the service is made with a null base URL and only Tracker.
        container.define(ConfigService::class, ScopedDefinition {
            val interceptors = listOf(container.get(Tracker::class, Parameters()))
            ServiceHolder.hold(ServiceFactory(null, interceptors).create(ConfigServiceApi::class))
            ConfigService(null)
        })
    }
}
