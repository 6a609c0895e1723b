/*
 * Resolves ObserveNetworkStateUseCase from Koin on every invocation. It uses the component's own
 * scope for a scope component and the root scope otherwise, and passes the given qualifier and
 * parameter function.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ObserveNetworkStateProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: () -> ParametersHolder,
) : () -> ObserveNetworkStateUseCase {

    override fun invoke(): ObserveNetworkStateUseCase {
        val scopeCreated = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }

        return scopeCreated.get<ObserveNetworkStateUseCase>(qualifier = qualifier, parameters = function)
    }
}
