/*
 * Resolves the common DeleteScheduleUseCase from Koin on each invocation. It uses the component's
 * scope when it is a KoinScopeComponent and the root scope otherwise, passing the qualifier and
 * parameter supplier through unchanged.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeleteScheduleUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val function: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke() =
        with(component) {
            (this as? KoinScopeComponent)?.scope ?: getKoin().scopeRegistry.rootScope
        }
            .get<DeleteScheduleUseCase>(qualifier, function)
}
