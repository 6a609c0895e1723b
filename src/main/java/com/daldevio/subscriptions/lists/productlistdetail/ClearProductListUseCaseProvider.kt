package com.daldevio.subscriptions.lists.productlistdetail

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the use case from the component's own scope, or from the root scope otherwise.
class ClearProductListUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> ClearProductListUseCase {

    /**
     * Resolution happens on each invoke, not once. A scoped component sees its scope's binding,
     * and null qualifier or parameters pass through unchanged to get.
     */
    override fun invoke(): ClearProductListUseCase {
        val koinComponent = component
        return (if (koinComponent is KoinScopeComponent) koinComponent.scope
        else koinComponent.getKoin().scopeRegistry.rootScope)
            .get(ClearProductListUseCase::class, qualifier, parameters)
    }
}
