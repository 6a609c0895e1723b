/*
 * Resolves a GetInitialScheduleSetupDataUseCase from Koin on each call, taking the component's
 * scope when it is a KoinScopeComponent, else the root scope, and forwarding the qualifier and
 * parameters.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GetInitialSetupDataUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val function: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke() =
        with(component) {
            (this as? KoinScopeComponent)?.scope ?: getKoin().scopeRegistry.rootScope
        }
            .get<GetInitialScheduleSetupDataUseCase>(qualifier, function)
}
