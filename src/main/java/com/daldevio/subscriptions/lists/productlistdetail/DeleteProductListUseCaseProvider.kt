/*
 * Supplies a DeleteProductListUseCase through a Koin lookup. Because the class is a function type,
 * it can be passed wherever a factory for the use case is expected.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the use case from the component's own scope, or from the root scope otherwise.
class DeleteProductListUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> DeleteProductListUseCase {

    override fun invoke(): DeleteProductListUseCase {
        val koinComponent = component
        // A null qualifier selects the unqualified definition. Koin throws if no matching
        // definition exists in the chosen scope.
        return (if (koinComponent is KoinScopeComponent) koinComponent.scope
        else koinComponent.getKoin().scopeRegistry.rootScope)
            .get(DeleteProductListUseCase::class, qualifier, parameters)
    }
}
