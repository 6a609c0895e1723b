/*
 * Exposes network connectivity to Compose as State, seeded with the current status and then
 * updated from a connectivity flow.
 */
package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.network.getCurrentConnectivityState
import com.daldevio.base.network.observeConnectivityAsFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Utility function to observe the network connectivity changes
 */
@Composable
@ExperimentalCoroutinesApi
fun observerNetworkConnectivityState(): State<NetworkConnectionState> {
    val context = LocalContext.current
    // This is read on every recomposition, but produceState uses it as the initial value only on
    // first composition.
    val connectionState = context.getCurrentConnectivityState()

    return produceState(initialValue = connectionState) {
        // With no keys, the producer starts once and is cancelled when the composable leaves
        // composition, which also stops the collection.
        context.observeConnectivityAsFlow().collect { value = it }
    }
}

/** True when [state] is [NetworkConnectionState.Online]. */
fun isNetworkAvailable(state: NetworkConnectionState): Boolean = state == NetworkConnectionState.Online
