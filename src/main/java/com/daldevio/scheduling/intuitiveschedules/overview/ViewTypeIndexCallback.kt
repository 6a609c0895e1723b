/*
 * Maps an int index to a view type through fromIndex, where even gives CALENDAR and odd gives
 * LIST, and forwards it to the wrapped callback.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

internal class ViewTypeIndexCallback(private val callback: (SchedulesOverviewViewType) -> Unit) : (Int) -> Unit {
    override fun invoke(index: Int) {
        callback(SchedulesOverviewViewType.fromIndex(index))
    }
}
