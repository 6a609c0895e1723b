package com.daldevio.baseui.viewmodel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.koin.android.annotation.KoinViewModel

import androidx.lifecycle.ViewModel as ResolvedViewModel

/**
 * Results are untyped, so collectors must cast to the type they expect.
 */
@KoinViewModel
class ActivityResultViewModel : ResolvedViewModel() {
    // Replays the latest result to a collector that subscribes later
    val mutableEvents = MutableSharedFlow<Any>(replay = 1)
    /**
     * Read-only view; only holders of mutableEvents can emit.
     */
    val events: SharedFlow<Any> = mutableEvents.asSharedFlow()
}
