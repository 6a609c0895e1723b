/*
 * An immutable snapshot of a diffuser's state, with defaults for a device that is not yet
 * initialized; it picks which schedule applies to a bay, preferring the one chosen by an active
 * controller.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

data class BaseDiffuserState(
    val isInitialized: Boolean = false,
    val isOnline: Boolean = true,
    val name: EmojiString = EmojiString(""),
    val activeController: ActiveController = DefaultControllerMode(DiffuserBayType.NONE),
    val schedules: DiffuserScheduling = DiffuserScheduling(),
    val activeBay: DiffuserBayType = DiffuserBayType.NONE,
    val timer: DiffuserTimer? = null,
    val updateStatus: OtaState = OtaState.IDLE,
    val model: DiffuserModel = DiffuserModel.PURA_3
) {
    /**
     * Gives a schedule only when the active controller is an ActiveDiffuserController whose
     * scheduleId maps to a schedule of this bay type; otherwise it returns null.
     */
    fun findScheduleForBay(type: DiffuserBayType?): DiffuserSchedule? {
        return if (activeController is ActiveDiffuserController) {
            schedules.activeSchedules[activeController.scheduleId]?.let { schedule ->
                if (schedule.bayType == type) {
                    return schedule
                }
            }
            null
        } else {
            null
        }
    }

    /**
     * Falls back to the scheduling's own per-bay schedule when no controller schedule matches.
     */
    fun getScheduleForBayOrDefault(bayType: DiffuserBayType): DiffuserSchedule {
        return findScheduleForBay(bayType) ?: schedules.scheduleForBay(bayType)
    }
}
