/*
 * Acts as a lazy provider that looks up an ObserveCarDiffuserUseCase from Koin each time it is
 * invoked.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.datasources.usecase.ObserveCarDiffuserUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ObserveCarDiffuserUseCaseGetter(private val component: KoinComponent, private val qualifier: Qualifier? = null, private val parameters: (() -> ParametersHolder)? = null) : Function0<ObserveCarDiffuserUseCase> {
    /**
     * A component with its own scope resolves from that scope, and any other component falls back
     * to the Koin root scope. The optional qualifier and parameters factory are passed through
     * unchanged.
     */
    override fun invoke(): ObserveCarDiffuserUseCase =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(qualifier = qualifier, parameters = parameters)
}
