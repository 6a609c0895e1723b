/*
 * Wraps a Koin lookup of RepositionProductListItemUseCase in a zero-argument function. Whether
 * callers share one instance depends on how the module declares the use case.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the use case from the component's own scope, or from the root scope otherwise.
class RepositionProductListItemUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> RepositionProductListItemUseCase {

    override fun invoke(): RepositionProductListItemUseCase {
        val koinComponent = component
        // The qualifier and the parameters factory pass straight through to Koin; a null factory
        // supplies no parameters.
        return (if (koinComponent is KoinScopeComponent) koinComponent.scope
        else koinComponent.getKoin().scopeRegistry.rootScope)
            .get(RepositionProductListItemUseCase::class, qualifier, parameters)
    }
}
