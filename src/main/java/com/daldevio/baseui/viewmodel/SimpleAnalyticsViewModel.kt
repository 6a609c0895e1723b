/*
 * Exposes analytics events from the inherited analyticsRepository, both as a flow of single events
 * and as a history list. It also holds a filter text in a state flow that updateFilter replaces.
 */
package com.daldevio.baseui.viewmodel

import android.app.Application
import com.daldevio.base.analytics.AnalyticsLog
import com.daldevio.base.utility.EMPTY
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class SimpleAnalyticsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Starts as String.EMPTY. No code in this class applies the filter to the event flows.
     */
    private val _filter = MutableStateFlow(String.EMPTY)
    val filter: StateFlow<String> = _filter

    val latestEventFlow: Flow<AnalyticsLog> = analyticsRepository.eventsFlow()
    val eventsHistory: Flow<List<AnalyticsLog>> = analyticsRepository.eventsHistory()

    fun updateFilter(text: String) {
        _filter.value = text
    }
}
