package unnamed

import com.daldevio.devicecontrol.timer.TimerTimePickerData

/** The timer sheet's picker: its wheels' values, the time it opens with and the base a picked time is copied from. */
object TimerPickerDefaults {
    val hourValues: List<Int> = (0..23).toList()
    val minuteValues: List<Int> = (0..59).toList()
    val emptyState = TimerTimePickerData(hours = 0, minutes = 0)
    val initialState = TimerTimePickerData(hours = 1, minutes = 0)
}
