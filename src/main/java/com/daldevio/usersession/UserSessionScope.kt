/*
 * Manages a single Koin scope with a fixed id and qualifier, so every caller shares it until it is
 * closed.
 */
package com.daldevio.usersession

import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object UserSessionScope : KoinComponent {
    const val SCOPE_NAME = "userSession"
    const val SCOPE_ID = "${SCOPE_NAME}Id"

    fun getOrCreateScope(): Scope = getKoin().getOrCreateScope(scopeId = SCOPE_ID, qualifier = named(SCOPE_NAME))

    fun closeScope() {
        // Does nothing when no scope with this id exists.
        getKoin().getScopeOrNull(SCOPE_ID)?.close()
    }

    /**
     * Reports true both when the scope was closed and when it never existed.
     */
    fun isClosed(): Boolean = getKoin().getScopeOrNull(SCOPE_ID)?.closed ?: true
}
