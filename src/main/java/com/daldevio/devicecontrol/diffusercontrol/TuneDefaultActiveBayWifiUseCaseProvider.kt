/*
 * Gives callers a no-argument function that fetches TuneDefaultActiveBayWifiUseCase from Koin when
 * called, so building the provider never touches the container.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The component's scope is read on every call, so the result follows that component's current
 * scope rather than one captured when the provider was created.
 */
class TuneDefaultActiveBayWifiUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> TuneDefaultActiveBayWifiUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): TuneDefaultActiveBayWifiUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(TuneDefaultActiveBayWifiUseCase::class, qualifier, parameters)
}
