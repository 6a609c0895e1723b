/*
 * Acts as the shared event hub for subscription screens: callers post list actions, coordinator
 * actions, snackbars, UI events and reload requests, and collectors observe read-only shared
 * flows. Every post uses tryEmit, so posting never suspends; if a collector is slow and the buffer
 * is full, the new value is dropped. The first three flows replay nothing, so only active
 * collectors see those events. UI events and both reload flows replay their latest value to new
 * collectors until the matching clear method resets the cache.
 */
package com.daldevio.subscriptions.common

import androidx.compose.material3.SnackbarDuration

import com.daldevio.designsystem.components.PuraSnackbarUiState
import com.daldevio.subscriptions.lists.ListActions

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.koin.android.annotation.KoinViewModel

import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import androidx.lifecycle.ViewModel as ResolvedViewModel
import unnamed.UiEvent

@KoinViewModel(binds = [CoordinatorViewModel::class])
class SubscriptionsCoordinatorViewModel() : ResolvedViewModel(), CoordinatorViewModel {

    /**
     * With no subscribers, a value emitted here is discarded rather than kept.
     */
    private val coordinatorEvents =
        MutableSharedFlow<CoordinatorAction>(
            replay = 0,
            extraBufferCapacity = 1
        )
    override val coordinatorEventsFlow: SharedFlow<CoordinatorAction> = coordinatorEvents.asSharedFlow()

    private val listEvents =
        MutableSharedFlow<ListActions>(
            replay = 0,
            extraBufferCapacity = 1
        )
    override val listEventsFlow: SharedFlow<ListActions> = listEvents.asSharedFlow()

    private val snackbars =
        MutableSharedFlow<PuraSnackbarUiState>(
            replay = 0,
            extraBufferCapacity = 1
        )
    override val snackbarsFlow: SharedFlow<PuraSnackbarUiState> = snackbars.asSharedFlow()

    /**
     * Replay 1 lets a screen that subscribes after the post still get the last UI event;
     * clearUiEvents should run after handling it, or the event is delivered again on the next
     * collection.
     */
    private val uiEvents =
        MutableSharedFlow<UiEvent>(
            replay = 1,
            extraBufferCapacity = 1
        )
    override val uiEventsFlow: SharedFlow<UiEvent> = uiEvents.asSharedFlow()

    private val reloadSignals =
        MutableSharedFlow<Boolean>(
            replay = 1,
            extraBufferCapacity = 1
        )
    override val reloadSignalsFlow: SharedFlow<Boolean> = reloadSignals.asSharedFlow()

    private val forceReloads =
        MutableSharedFlow<Boolean>(
            replay = 1, extraBufferCapacity = 1
        )
    override val forceReloadsFlow: SharedFlow<Boolean> = forceReloads.asSharedFlow()

    override fun postListEvent(event: ListActions) {
        listEvents.tryEmit(event)
    }

    override fun postCoordinatorEvent(event: CoordinatorAction) {
        coordinatorEvents.tryEmit(event)
    }

    override fun requestReload() {
        reloadSignals.tryEmit(true)
    }

    override fun forceReload(forceReload: Boolean) {
        forceReloads.tryEmit(forceReload)
    }

    override fun postUiEvent(event: UiEvent) {
        uiEvents.tryEmit(event)
    }

    override fun showSnackbar(
        message: String,
        duration: SnackbarDuration
    ) {
        snackbars.tryEmit(
            PuraSnackbarUiState(
                message = message,
                duration = duration
            )
        )
    }

    /**
     * resetReplayCache clears only the replayed value; values already buffered for existing slow
     * collectors are still delivered.
     */
    override fun clearUiEvents() {
        uiEvents.resetReplayCache()
    }

    override fun clearReloadSignals() {
        reloadSignals.resetReplayCache()
    }

    override fun clearForceReloads() {
        forceReloads.resetReplayCache()
    }
}
