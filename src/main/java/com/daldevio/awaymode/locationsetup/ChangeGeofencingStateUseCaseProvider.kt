/*
 * Resolves a ChangeGeofencingStateUseCase from Koin on every invoke, so callers hold a plain
 * function rather than an instance. A KoinScopeComponent resolves from its own scope; any other
 * component falls back to the root scope.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ChangeGeofencingStateUseCaseProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : Function0<ChangeGeofencingStateUseCase> {
    override fun invoke(): ChangeGeofencingStateUseCase {
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ChangeGeofencingStateUseCase::class, qualifier, function)
    }
}
