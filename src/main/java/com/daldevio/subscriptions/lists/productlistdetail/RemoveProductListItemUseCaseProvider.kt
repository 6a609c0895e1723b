/*
 * Provides a RemoveProductListItemUseCase as a zero-argument function. It looks the use case up
 * each time it is invoked.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the use case from the component's own scope, or from the root scope otherwise.
class RemoveProductListItemUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> RemoveProductListItemUseCase {

    override fun invoke(): RemoveProductListItemUseCase {
        val koinComponent = component
        // Scoped components resolve against their own scope, so definitions bound to that scope
        // are visible. Lookups with no matching definition throw.
        return (if (koinComponent is KoinScopeComponent) koinComponent.scope
        else koinComponent.getKoin().scopeRegistry.rootScope)
            .get(RemoveProductListItemUseCase::class, qualifier, parameters)
    }
}
