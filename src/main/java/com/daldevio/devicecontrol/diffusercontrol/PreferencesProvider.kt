package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.utility.Preferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Lazy Preferences lookup where nothing is resolved at construction. A null qualifier or null
 * parameters resolve the plain, unqualified definition.
 */
class PreferencesProvider(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> Preferences {

    // Resolves from the component's own scope when it has one, else from the root scope
    override operator fun invoke(): Preferences =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope)
            .get(Preferences::class, qualifier, parameters)
}
