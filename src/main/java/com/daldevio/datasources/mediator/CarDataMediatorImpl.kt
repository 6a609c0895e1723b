/*
 * Keeps one callback per diffuser id, so each CarDiffuser passed to notify reaches only the
 * observer registered for that id. Registration is first-come: a later observer for the same id is
 * ignored until that id is removed. The map lives in the userSession Koin scope.
 */
package com.daldevio.datasources.mediator

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.datasources.entity.diffuser.CarDiffuser

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.KoinComponent

import timber.log.Timber
import unnamed.CarDataMediator

@Scope(name = "userSession")
@Scoped(binds = [CarDataMediator::class])
class CarDataMediatorImpl : CarDataMediator, KoinComponent, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "CarDataMediatorImpl"

    private val observers: MutableMap<String, (CarDiffuser) -> Unit> = mutableMapOf()

    override fun notify(diffuserId: String, carDiffuser: CarDiffuser) {
        // An id with no registered observer is dropped without any effect.
        observers[diffuserId]?.invoke(carDiffuser)
    }

    override fun registerUniqueObserverForDiffuser(diffuserId: String, observer: (CarDiffuser) -> Unit) {
        // A second registration for an existing id is ignored, even with a different lambda, so
        // unregisterObserver must run first to replace it.
        if (observers[diffuserId] == null) {
            Timber.d(this, "Registering observer in mediator for car diffuser: $diffuserId")
            observers[diffuserId] = observer
        }
    }

    /**
     * This is not an override, so callers need the concrete class to reach it.
     */
    fun unregisterObserver(diffuserId: String) {
        observers.remove(diffuserId)
        // The message is logged even when no observer existed for the id.
        Timber.d(this, "Removed observer in mediator for car diffuser: $diffuserId")
    }

    override fun unregisterAllObservers() {
        observers.clear()
        Timber.d(this, "Removed all observers in mediator")
    }


}
