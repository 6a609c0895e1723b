/*
 * Turns a Koin lookup of UpdateLightSettingsUseCase into a callable provider, resolved anew from
 * the component's scope or the root scope on every call.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The lookup inputs are kept as public vals. The qualifier selects a named definition when it is
 * not null, and the parameters supplier is passed on without being evaluated.
 */
class UpdateLightSettingsUseCaseProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> UpdateLightSettingsUseCase {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): UpdateLightSettingsUseCase =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(UpdateLightSettingsUseCase::class, qualifier, parameters)
}
