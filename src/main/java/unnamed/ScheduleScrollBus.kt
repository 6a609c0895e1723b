package unnamed

import com.daldevio.base.entities.DeviceScheduleScroll
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The calendar's latest vertical scroll offset and the device it belongs to, kept in memory.
 */
object ScheduleScrollBus {
    private val currentScroll = MutableStateFlow<DeviceScheduleScroll?>(null)

    suspend fun publish(scroll: DeviceScheduleScroll) {
        currentScroll.emit(scroll)
    }

    fun getCurrentScroll(): DeviceScheduleScroll? = currentScroll.value
}
