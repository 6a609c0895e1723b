/*
 * Holds the permission state for one PermissionType in a Compose MutableState snapshot and turns
 * caller requests into boolean trigger flags. launchPermissionRequest and launchPermissionSettings
 * only raise a flag, which stays true until the matching reset method is called. Results come back
 * through onPermissionResult, which notifies the callbacks queued by launchPermissionRequest.
 * updatePermissionState recomputes the status from the grant flags and the stored first-time
 * preferences, then pushes it to the single registered observer.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.Preferences

class PuraPermissionStateImpl(
    override val permissionType: PermissionType,
    private val preferences: Preferences,
) : PuraPermissionState {

    /**
     * Replaced as a whole via copy on every change and never mutated in place, so each write is
     * one observable Compose state change.
     */
    private val state: MutableState<PermissionStateSnapshot> = mutableStateOf(PermissionStateSnapshot())

    /**
     * Only one observer is kept; registering another replaces it.
     */
    private var permissionStatusObserver: ((PermissionStatusEnum) -> Unit)? = null

    /**
     * Several requests made before a result arrives all receive that same result, and the list is
     * then emptied.
     */
    private val pendingPermissionResultCallbacks =
        mutableListOf<((PermissionStatusEnum) -> Unit)>()

    val launchPermissionRequestTrigger: Boolean
        get() = state.value.launchPermissionRequestTrigger

    val launchPermissionSettingsTrigger: Boolean
        get() = state.value.launchPermissionSettingsTrigger

    override val permissionStatus: PermissionStatusEnum
        get() = state.value.permissionStatus

    override val shouldShowRationale: Boolean
        get() = state.value.shouldShowRationale

    override val wasPermissionRevoked: Boolean
        get() = state.value.wasPermissionRevoked

    override val isFirstTimeAsking: Boolean
        get() = state.value.isFirstTimeAsking

    override fun isPermissionGranted(): Boolean =
        permissionStatus == PermissionStatusEnum.GRANTED

    override fun launchPermissionRequest(onPermissionResult: (PermissionStatusEnum) -> Unit) {
        pendingPermissionResultCallbacks += onPermissionResult
        // References are marked as asked before the trigger is raised, so the next
        // updatePermissionState no longer counts them as first-time.
        permissionType.references.forEach { ref ->
            preferences.setFirstTimeAskingPermission(ref, false)
        }
        state.value = state.value.copy(
            launchPermissionRequestTrigger = true,
        )
    }

    override fun launchPermissionSettings() {
        state.value = state.value.copy(
            launchPermissionSettingsTrigger = true,
        )
    }

    override fun observePermissionStateChange(onPermissionStatusChanged: (PermissionStatusEnum) -> Unit) {
        this.permissionStatusObserver = onPermissionStatusChanged
        // Pushes the current status at once, so the observer does not wait for the next update.
        onPermissionStatusChanged(permissionStatus)
    }

    fun onPermissionResult(result: Map<String, @JvmSuppressWildcards Boolean>) {
        // An empty map also yields GRANTED, since all is true on no entries; {A=true, B=false}
        // gives DENIED. The snapshot itself is not changed here.
        val pse = if (result.all { it.value }) {
            PermissionStatusEnum.GRANTED
        } else {
            PermissionStatusEnum.DENIED
        }
        pendingPermissionResultCallbacks.forEach { it(pse) }
        pendingPermissionResultCallbacks.clear()
    }

    fun resetLaunchPermissionRequestTrigger() {
        state.value = state.value.copy(
            launchPermissionRequestTrigger = false,
        )
    }

    fun resetLaunchPermissionSettingsTrigger() {
        state.value = state.value.copy(
            launchPermissionSettingsTrigger = false,
        )
    }

    override fun stopPermissionStateChangeObservation() {
        this.permissionStatusObserver = null
    }

    fun updatePermissionState(
        areAllPermissionsGranted: Boolean,
        wasPermissionRevoked: Boolean,
        shouldShowRationale: Boolean,
    ) {
        // True if at least one reference is still marked as first-time in the stored preferences.
        val hasAnyFirstTimeAsking = permissionType.references.any { ref ->
            preferences.isFirstTimeAskingPermission(ref)
        }
        state.value = state.value.copy(
            wasPermissionRevoked = wasPermissionRevoked,
            shouldShowRationale = shouldShowRationale || hasAnyFirstTimeAsking,
            permissionStatus = when {
                // Example: not granted, no rationale and one reference still first-time gives
                // DENIED with shouldShowRationale true; the same with no first-time reference
                // gives DISABLED.
                areAllPermissionsGranted -> PermissionStatusEnum.GRANTED
                shouldShowRationale || hasAnyFirstTimeAsking -> PermissionStatusEnum.DENIED
                else -> PermissionStatusEnum.DISABLED
            },
            isFirstTimeAsking = hasAnyFirstTimeAsking,
        )
        // Reads the status back from the snapshot just written, so the observer sees the new
        // value.
        permissionStatusObserver?.invoke(permissionStatus)
    }

    /**
     * The defaults describe a not-granted permission that has not been asked yet: DENIED with
     * isFirstTimeAsking true.
     */
    private data class PermissionStateSnapshot(
        val wasPermissionRevoked: Boolean = false,
        val shouldShowRationale: Boolean = false,
        val permissionStatus: PermissionStatusEnum = PermissionStatusEnum.DENIED,
        val launchPermissionRequestTrigger: Boolean = false,
        val launchPermissionSettingsTrigger: Boolean = false,
        val isFirstTimeAsking: Boolean = true,
    ) {
        override fun toString(): String =
            "State(wasPermissionRevoked=$wasPermissionRevoked, shouldShowRationale=$shouldShowRationale, " +
                "permissionStatus=$permissionStatus, launchPermissionRequestTrigger=$launchPermissionRequestTrigger, " +
                "launchPermissionSettingsTrigger=$launchPermissionSettingsTrigger, isFirstTimeAsking=$isFirstTimeAsking)"
    }
}
