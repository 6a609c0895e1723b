/*
 * Resolves ObserveDiffuserUpdateUseCase from Koin on demand. The provider stores only the
 * component, the qualifier and the parameter supplier used for that lookup.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Nothing is cached here: each call repeats the lookup, and the instance returned follows the
 * registration's own scoping. If no definition matches, Koin throws.
 */
class ObserveDiffuserUpdateUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> ObserveDiffuserUpdateUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): ObserveDiffuserUpdateUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(ObserveDiffuserUpdateUseCase::class, qualifier, parameters)
}
