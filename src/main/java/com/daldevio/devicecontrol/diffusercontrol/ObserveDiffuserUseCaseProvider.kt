package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Invoked like a function, and each call repeats the scope lookup. Whether the same
 * ObserveDiffuserUseCase instance comes back depends on how it is defined.
 */
class ObserveDiffuserUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> ObserveDiffuserUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): ObserveDiffuserUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(ObserveDiffuserUseCase::class, qualifier, parameters)
}
