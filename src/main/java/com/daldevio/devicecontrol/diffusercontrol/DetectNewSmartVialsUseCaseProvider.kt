/*
 * Exposes DetectNewSmartVialsUseCase as a no-argument function backed by a Koin lookup, so
 * resolution waits until the function is called rather than happening when the provider is built.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The qualifier picks among several definitions of the type, and null means the unqualified one.
 * The parameters lambda, if given, is passed to Koin without being evaluated, for the definition
 * to use.
 */
class DetectNewSmartVialsUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> DetectNewSmartVialsUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): DetectNewSmartVialsUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(DetectNewSmartVialsUseCase::class, qualifier, parameters)
}
