/*
 * Wraps the Koin lookup of GetCurrentLocationUseCase as a Function0, so nothing is resolved until
 * the function is called.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetCurrentLocationUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class CurrentLocationUseCaseProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : Function0<GetCurrentLocationUseCase> {
    override fun invoke(): GetCurrentLocationUseCase {
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // A null qualifier selects the unqualified definition and a null function passes no
        // parameters; if no definition matches, Koin throws here, not at construction.
        return scope.get(GetCurrentLocationUseCase::class, qualifier, function)
    }
}
