/*
 * Runs Maps SDK initialization once and publishes its progress as Compose State. initialize
 * returns early if a run is in progress or has succeeded. Under a mutex it then moves the state
 * from UNINITIALIZED to INITIALIZING, calls MapsInitializer on ioDispatcher, and on success
 * registers clientVersion before setting SUCCESS. reset puts the state back to UNINITIALIZED under
 * the same mutex, so a later initialize can run again.
 */
package com.google.maps.android.compose.internal

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesMissingManifestValueException
import com.google.android.gms.maps.MapsInitializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.GoogleMapsClient
import unnamed.GoogleMapsInitializer

class DefaultGoogleMapsInitializer(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : GoogleMapsInitializer {
    private val initializationState = mutableStateOf(InitializationState.UNINITIALIZED)
    override val state: State<InitializationState> = initializationState

    private val mutex = Mutex()

    /**
     * Client version passed to the Maps SDK after a successful initialization.
     */
    var clientVersion: String = "gmp_git_androidmapscompose_v6.12.1"
        private set

    override suspend fun initialize(
        context: Context,
        forceInitialize: Boolean,
    ) {
        try {
            // This check takes no lock, and forceInitialize only skips it; the locked check below
            // still returns unless the state is UNINITIALIZED, so after FAILURE even a forced call
            // does nothing until reset.
            if (!forceInitialize &&
                (
                    initializationState.value == InitializationState.INITIALIZING ||
                        initializationState.value == InitializationState.SUCCESS
                )
            ) {
                return
            }
            mutex.withLock {
                // Only the caller that finds UNINITIALIZED goes on; callers that come at the same
                // time return here.
                if (initializationState.value != InitializationState.UNINITIALIZED) {
                    return
                }
                initializationState.value = InitializationState.INITIALIZING
            }
            // The blocking SDK call runs off the caller's thread and outside the lock, so reset
            // can change the state while it runs.
            withContext(ioDispatcher) {
                if (MapsInitializer.initialize(context) == ConnectionResult.SUCCESS) {
                    GoogleMapsClient.setVersion(
                        context,
                        clientVersion,
                    )
                    initializationState.value = InitializationState.SUCCESS
                } else {
                    initializationState.value = InitializationState.FAILURE
                }
            }
        } catch (e: GooglePlayServicesMissingManifestValueException) {
            // A missing manifest value stays FAILURE, which blocks further calls until reset; the
            // exception is rethrown.
            initializationState.value = InitializationState.FAILURE
            throw e
        } catch (e: Exception) {
            // Any other exception, CancellationException included, returns the state to
            // UNINITIALIZED so the next call starts over.
            initializationState.value = InitializationState.UNINITIALIZED
            throw e
        }
    }

    /**
     * Resets the initialization state
     */
    internal suspend fun reset() {
        mutex.withLock {
            initializationState.value = InitializationState.UNINITIALIZED
        }
    }
}
