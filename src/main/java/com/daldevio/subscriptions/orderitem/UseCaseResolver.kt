/*
 * Supplies UpdateSubscriptionQueueStatusUseCase from Koin through a no-argument function, so each
 * call runs a new lookup with the stored qualifier and parameters. Whether a call yields a new or
 * shared instance depends on how the definition is registered.
 */
package com.daldevio.subscriptions.orderitem

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A null qualifier selects the unqualified definition; a null parameters function passes no
 * parameters.
 */
class UseCaseResolver(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> UpdateSubscriptionQueueStatusUseCase
{
    // Resolves from the component's own scope, or from the root scope otherwise
    override fun invoke(): UpdateSubscriptionQueueStatusUseCase =
        (if (component is KoinScopeComponent)
            component.scope
        else
            component.getKoin().scopeRegistry.rootScope)
            .get(UpdateSubscriptionQueueStatusUseCase::class, qualifier, parameters)
}
