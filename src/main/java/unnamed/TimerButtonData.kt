package unnamed

import com.daldevio.base.entities.DiffuserBayType

/** State of the control screen's timer button: the running timer's start and end (epoch seconds) and its bay. */
data class TimerButtonData(
    val startTime: Long,
    val endTime: Long,
    val isEnabled: Boolean,
    val bayType: DiffuserBayType,
    val onClick: () -> Unit
) {
    companion object {
        val preview = TimerButtonData(0L, 0L, true, DiffuserBayType.FIRST_BAY) {}
        val preview2 = TimerButtonData(0L, 0L, true, DiffuserBayType.SECOND_BAY) {}
    }
}
