/*
 * Supplies ObserveDiffuserFetchAndConnectionStatusUseCase through a callable provider that runs a
 * Koin lookup each time it is invoked. Callers can hold the provider and resolve the use case only
 * when they need it.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.ObserveDiffuserFetchAndConnectionStatusUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * It implements the function type directly, so an instance can be passed anywhere a factory
 * returning this use case is expected.
 */
class ObserveDiffuserFetchAndConnectionStatusUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> ObserveDiffuserFetchAndConnectionStatusUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): ObserveDiffuserFetchAndConnectionStatusUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(ObserveDiffuserFetchAndConnectionStatusUseCase::class, qualifier, parameters)
}
