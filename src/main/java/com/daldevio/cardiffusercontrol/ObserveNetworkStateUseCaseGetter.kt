/*
 * Acts as a provider function that looks up an ObserveNetworkStateUseCase from Koin on every
 * invocation.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ObserveNetworkStateUseCaseGetter(private val component: KoinComponent, private val qualifier: Qualifier? = null, private val parameters: (() -> ParametersHolder)? = null) : Function0<ObserveNetworkStateUseCase> {
    /**
     * A KoinScopeComponent resolves from its own scope, and any other component resolves from the
     * root scope. The qualifier and the parameters factory are forwarded as given, and either may
     * be null.
     */
    override fun invoke(): ObserveNetworkStateUseCase =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(qualifier = qualifier, parameters = parameters)
}
