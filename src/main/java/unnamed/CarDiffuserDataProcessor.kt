package unnamed

import com.daldevio.datasources.entity.diffuser.Diffuser

/** Keeps the car diffuser controllers in step with the diffuser list (DiffuserListViewModel). */
interface CarDiffuserDataProcessor {
    /** Sets up or tears down car controllers for added or removed car diffusers; returns the list to show. */
    fun processCarDiffusers(currentList: List<Diffuser>, newDiffusers: List<Diffuser>): List<Diffuser>

    /** Asks every connected car diffuser for its latest data. */
    fun askForLastCarDiffusersDataIfConnected()
}
