package unnamed

import com.daldevio.base.entities.DiffuserBayType

/**
 * Referenced method to update selected bay with receiver binding.
 */
class UpdateBayRef(private val receiver: ScheduleSetupViewModel) : (DiffuserBayType) -> Unit {
    fun callUpdateSelectedBay(bay: DiffuserBayType) {
        receiver.updateSelectedBay(bay)
    }

    /**
     * Calling the object as a function forwards the bay to receiver.updateSelectedBay.
     */
    override fun invoke(p1: DiffuserBayType) = callUpdateSelectedBay(p1)
}
