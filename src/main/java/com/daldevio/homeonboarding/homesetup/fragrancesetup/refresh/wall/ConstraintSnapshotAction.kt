/*
 * Takes a clone of the layout scope's o() result, wrapped in zog, and either seeds the start and
 * end states with it or forwards it to a channel.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.zog

class ConstraintSnapshotAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<zog?>,
    private val end: MutableState<zog?>,
    private val channel: Channel<zog>
) : () -> Unit {
    override fun invoke() {
        val currentContainerWidget = scope.o()
        val deepCopy = zog(currentContainerWidget.clone())
        // If either state is null, both are set to the same snapshot. Otherwise the snapshot goes
        // to the channel through trySend, which never suspends.
        if (start.value == null || end.value == null) {
            start.value = deepCopy
            end.value = start.value
        } else {
            channel.trySend(deepCopy)
        }
    }
}
