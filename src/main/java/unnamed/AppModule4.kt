/*
 * Registers six service factories in a registry, and each factory that needs dependencies fetches
 * them from the same registry by class with empty Parameters. The lookups sit inside each factory
 * lambda, so they run when that lambda is invoked, not when define runs.
 */
package unnamed

import android.content.Context

object AppModule4 : ModuleDefinition {
    override fun ModuleScope.define() {

        // AnalyticsService takes six dependencies, including the Android Context. Each cast fails
        // at runtime if the lookup returns something that is not that type.
        registry().register(AnalyticsService::class, InstanceFactory {
            AnalyticsService(
                registry().get(SettingsStore::class, Parameters()) as SettingsStore,
                registry().get(EventTracker::class, Parameters()) as EventTracker,
                registry().get(EventSender::class, Parameters()) as EventSender,
                registry().get(DeviceInfo::class, Parameters()) as DeviceInfo,
                registry().get(Context::class, Parameters()) as Context,
                registry().get(AppConfig::class, Parameters()) as AppConfig
            )
        })

        registry().register(ProviderService::class, InstanceFactory {
            ProviderService(
                registry().get(DeviceInfo::class, Parameters()) as DeviceInfo,
                registry().get(AppConfig::class, Parameters()) as AppConfig
            )
        })

        registry().register(ViewService::class, InstanceFactory {
            ViewService(
                registry().get(EventTracker::class, Parameters()) as EventTracker,
                registry().get(Context::class, Parameters()) as Context,
                registry().get(ApiClient::class, Parameters()) as ApiClient
            )
        })

        registry().register(RepositoryService::class, InstanceFactory {
            RepositoryService(
                registry().get(ApiClient::class, Parameters()) as ApiClient
            )
        })

        registry().register(CoreService::class, InstanceFactory {
            CoreService(
                registry().get(CoreRepository::class, Parameters()) as CoreRepository,
                registry().get(DispatcherProvider::class, Parameters()) as DispatcherProvider,
                registry().get(CoreCache::class, Parameters()) as CoreCache
            )
        })

        // DefaultService has no constructor arguments, so its factory makes no registry lookups.
        registry().register(DefaultService::class, InstanceFactory {
            DefaultService()
        })

    }
}
