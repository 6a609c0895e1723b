/*
 * No-argument callback that reads the current start and end times, either of which may be null,
 * and passes both to onSave when it is invoked.
 */
package unnamed

import java.time.LocalTime

class InvokeWithValuesLambda(
    private val onSave: (LocalTime?, LocalTime?) -> Unit,
    private val startTime: MutableState<LocalTime?>,
    private val endTime: MutableState<LocalTime?>
) : Function0<Unit> {

    override operator fun invoke() {
        onSave(getStartTimeValue(startTime), getEndTimeValue(endTime))
    }
}
