/*
 * Wraps a deferred Koin lookup of TuneBayIntensityWifiUseCase as a no-argument function, resolved
 * against whichever scope the holding component offers at call time.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.TuneBayIntensityWifiUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A null qualifier targets the unqualified definition. A non-null parameters lambda is forwarded
 * so the definition can build its arguments.
 */
class TuneBayIntensityWifiUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> TuneBayIntensityWifiUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): TuneBayIntensityWifiUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(TuneBayIntensityWifiUseCase::class, qualifier, parameters)
}
