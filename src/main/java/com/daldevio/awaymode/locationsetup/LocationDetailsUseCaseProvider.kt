/*
 * Supplies GetLocationDetailsFromCoordinatesUseCase through Koin as a zero-argument function; the
 * lookup runs inside invoke, not in the constructor.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetLocationDetailsFromCoordinatesUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LocationDetailsUseCaseProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : Function0<GetLocationDetailsFromCoordinatesUseCase> {
    override fun invoke(): GetLocationDetailsFromCoordinatesUseCase {
        // The scope is picked on each call: the component's own scope if it is a
        // KoinScopeComponent, otherwise the root scope of its Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(GetLocationDetailsFromCoordinatesUseCase::class, qualifier, function)
    }
}
