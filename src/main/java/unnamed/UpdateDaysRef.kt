package unnamed

/**
 * Referenced method to update schedule days with receiver binding.
 */
class UpdateDaysRef(private val receiver: ScheduleSetupViewModel) : (List<DayOfWeek>) -> Unit {
    fun callUpdateScheduleDays(days: List<DayOfWeek>) {
        receiver.updateScheduleDays(days)
    }

    /**
     * invoke forwards the days list to receiver.updateScheduleDays as given.
     */
    override fun invoke(p1: List<DayOfWeek>) = callUpdateScheduleDays(p1)
}
