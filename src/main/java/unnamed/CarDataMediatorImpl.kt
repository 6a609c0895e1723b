/*
 * Keeps one callback per diffuser id, so a producer of CarDiffuser updates can pass each update to
 * whatever registered for that id. registerObserver fills the map, notifyObserver looks up the id
 * and invokes it, and clearObservers empties it.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import org.koin.core.component.KoinComponent

class CarDataMediatorImpl : CarDataMediator, KoinComponent, Loggable {
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "CarDataMediatorImpl"

    /**
     * Keyed by diffuser id and holding at most one observer per id.
     */
    private val observers: MutableMap<String, (CarDiffuser) -> Unit> = mutableMapOf()

    override fun registerObserver(
        diffuserId: String,
        observer: (CarDiffuser) -> Unit
    ) {

        // The first registration wins. A later call with the same id is ignored, so a callback can
        // only be replaced after clearObservers.
        if (observers[diffuserId] == null) {
            Logger.d(this, "Registering observer in mediator for car diffuser: $diffuserId")
            observers[diffuserId] = observer
        }
    }

    override fun notifyObserver(diffuserId: String, carDiffuser: CarDiffuser) {
        // An id with no observer is silently a no-op.
        observers[diffuserId]?.invoke(carDiffuser)
    }

    override fun clearObservers() {
        observers.clear()
        Logger.d(this, "Removed all observers in mediator")
    }
}
