/*
 * Gives LocationManager as a Function0 backed by Koin, resolving from the component's scope, or
 * from the root scope for unscoped components, each time it is invoked.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.location.LocationManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LocationManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : Function0<LocationManager> {
    override fun invoke(): LocationManager {
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Qualifier and parameter factory are passed through unchanged, so nulls mean the default
        // definition with no arguments.
        return scope.get(LocationManager::class, qualifier, function)
    }
}
