/*
 * Holds one lazily created Koin scope for the car onboarding view models and shares it across
 * screens until it is closed.
 */
package com.daldevio.cardiffuseronboarding.utility

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Manages the ViewModel scope for car onboarding flow.
 */
object CarOnboardingVMScopeManager : KoinComponent, Loggable {
    override val domain: Domain
        get() = Domain.CARDIFFUSERONBOARDING
    override val fileName: String
        get() = "CarOnboardingVMScopeManager"

    const val CAR_ONBOARDING_VM_SCOPE_NAME = "carOnboardingScope"
    private const val CAR_ONBOARDING_VM_SCOPE_ID = "carOnboardingScopeSession"

    private var _vmScope: Scope? = null

    /**
     * On first access, creates the scope with a fixed id and qualifier, then returns the cached
     * scope on later calls.
     */
    val vmScope: Scope
        get() {
            var scope = _vmScope
            if (scope == null) {
                scope = getKoin().createScope(
                    scopeId = CAR_ONBOARDING_VM_SCOPE_ID,
                    qualifier = named(CAR_ONBOARDING_VM_SCOPE_NAME),
                )
                _vmScope = scope
            }
            return scope
        }

    fun closeScopeIfExists() {
        _vmScope?.close()
        // Clearing the reference makes the next vmScope access create a new scope.
        _vmScope = null
    }

    /**
     * Closing first ensures the returned scope is new, so nothing from the previous session
     * carries over.
     */
    fun createFreshScope(): Scope {
        closeScopeIfExists()
        return vmScope
    }
}
