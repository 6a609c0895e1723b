/*
 * Creates, tracks and closes Koin scopes for diffusers, each keyed by an id of a fixed prefix plus
 * a caller-given suffix. getDiffuserScope records a suffix only when it creates that scope. The
 * close methods use that record, so a scope with the same id made by other code is closed only
 * through closeDiffuserScope.
 */
package com.daldevio.base.utility

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object BleDiffuserScopeManager: KoinComponent, Loggable {
    override val fileName = "BleDiffuserScopeManager"
    override val domain = Domain.BASE
    const val ONBOARDING_DIFFUSER_SCOPE_ID_SUFFIX = "onboarding"
    const val DIFFUSER_SCOPE_NAME = "diffuserScope"
    private const val DIFFUSER_SCOPE_ID_PREFIX = "diffuserScope_"
    /**
     * Suffixes of scopes created by getDiffuserScope, read by closeAllDiffuserScopes to find which
     * scopes to close.
     */
    private val diffuserScopeIdSuffixes = mutableListOf<String>()

    fun closeAllDiffuserScopes() {
        // Closes each recorded scope that is still open, then empties the record, so later calls
        // start with no tracked scopes.
        diffuserScopeIdSuffixes.forEach {
            getKoin().getScopeOrNull(DIFFUSER_SCOPE_ID_PREFIX + it)?.close()
        }
        diffuserScopeIdSuffixes.clear()
    }

    fun closeDiffuserScope(scopeIdSuffix: String) {
        if (diffuserScopeIdSuffixes.contains(scopeIdSuffix)) diffuserScopeIdSuffixes.remove(scopeIdSuffix)
        getKoin().getScopeOrNull(DIFFUSER_SCOPE_ID_PREFIX + scopeIdSuffix)?.close()
    }

    fun getDiffuserScope(scopeIdSuffix: String): Scope {
        val scopeId = DIFFUSER_SCOPE_ID_PREFIX + scopeIdSuffix
        // Reuses an open scope, so suffix "onboarding" always maps to id
        // "diffuserScope_onboarding" and its one instance until closed; otherwise creates it under
        // the diffuserScope qualifier.
        var activeScope = getKoin().getScopeOrNull(scopeId)
        if (activeScope == null) {
            diffuserScopeIdSuffixes.add(scopeIdSuffix)
            activeScope = getKoin().createScope(scopeId, named(DIFFUSER_SCOPE_NAME))
        }
        return activeScope
    }
}
