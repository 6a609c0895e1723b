package unnamed

import com.daldevio.datasources.entity.diffuser.CarDiffuser

/**
 * Passes car diffuser updates to the one observer registered per diffuser id.
 */
interface CarDataMediator {
    fun notify(diffuserId: String, carDiffuser: CarDiffuser)

    fun registerUniqueObserverForDiffuser(diffuserId: String, observer: (CarDiffuser) -> Unit)

    fun unregisterAllObservers()
}
