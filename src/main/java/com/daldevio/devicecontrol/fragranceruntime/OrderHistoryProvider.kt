/*
 * Looks up a GetShopifyOrderHistoryUseCase from Koin whenever invoked, returning it as Any, so the
 * caller must cast.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class OrderHistoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> Any {
    override fun invoke(): Any {
        // Scoped components look in their own scope; all others fall back to the global root
        // scope, where scoped definitions are not visible.
        val scope = if (component is KoinScopeComponent) component.scope else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(GetShopifyOrderHistoryUseCase::class, qualifier, function)
    }
}
