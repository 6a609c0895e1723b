package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Function-typed provider for TuneTimerWifiUseCase. The qualifier and parameters are kept as given
 * and reused unchanged on every resolution.
 */
class TuneTimerWifiUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> TuneTimerWifiUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): TuneTimerWifiUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(TuneTimerWifiUseCase::class, qualifier, parameters)
}
