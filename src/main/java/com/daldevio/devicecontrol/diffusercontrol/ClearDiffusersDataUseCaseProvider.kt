/*
 * Wraps a Koin lookup of ClearDiffusersDataUseCase in a callable object, so code that expects a
 * no-argument factory can get the use case lazily, at call time.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.ClearDiffusersDataUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Each call runs a new lookup, so whether it returns a shared or a fresh instance depends on how
 * the definition is registered. If no definition matches, Koin throws.
 */
class ClearDiffusersDataUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> ClearDiffusersDataUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): ClearDiffusersDataUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(ClearDiffusersDataUseCase::class, qualifier, parameters)
}
