/*
 * Resolves UserSessionManager from Koin anew on every invocation, using the supplied qualifier and
 * parameters, and returns it as Any? for casting.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.usersession.UserSessionManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UserSessionManagerLazy(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): () -> Any? {

    override fun invoke(): Any? {
        // Prefers the component's own scope when it has one, otherwise the Koin root scope.
        val scope = if(component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(UserSessionManager::class, qualifier, function)
    }

}
