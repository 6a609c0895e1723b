package unnamed

import androidx.compose.runtime.mutableStateOf
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.Preferences

/**
 * Holds one permission's status and one-shot launch flags in Compose state for the UI to act on.
 */
class PermissionStateHolder(
    override val permissionType: PermissionType,
    private val preferences: Preferences,
) : PermissionLauncher {
    private var onPermissionStatusChanged: ((PermissionStatusEnum) -> Unit)? = null
    private val state = mutableStateOf(State())
    private val pendingResultCallbacks = mutableListOf<(PermissionStatusEnum) -> Unit>()

    val currentState: State get() = state.value

    override val permissionStatus: PermissionStatusEnum get() = state.value.permissionStatus

    override fun isPermissionGranted() = permissionStatus == PermissionStatusEnum.GRANTED

    override fun shouldShowRationale() = state.value.shouldShowRationale

    override fun launchPermissionSettings() {
        setState(state.value.copy(launchPermissionSettingsTrigger = true))
    }

    override fun clearOnPermissionStatusChanged() {
        onPermissionStatusChanged = null
    }

    /**
     * Replaces any earlier observer, so only one is notified at a time.
     */
    override fun observePermissionStatus(onPermissionStatusChanged: (PermissionStatusEnum) -> Unit) {
        this.onPermissionStatusChanged = onPermissionStatusChanged

        // Invoke the callback with the current status
        onPermissionStatusChanged.invoke(permissionStatus)
    }

    override fun requestPermission(onPermissionResult: (PermissionStatusEnum) -> Unit) {
        // The callback is queued before the trigger is set so the coming result reaches it.
        pendingResultCallbacks.add(onPermissionResult)

        // Mark every referenced permission as already asked.
        permissionType.references.forEach { permssion ->
            preferences.setFirstTimeAskingPermission(permssion, false)
        }

        // Trigger the request launch
        setState(state.value.copy(launchPermissionRequestTrigger = true))
    }

    /**
     * Both triggers stay true until the matching clear method is called.
     */
    fun shouldLaunchPermissionRequest() = state.value.launchPermissionRequestTrigger

    fun shouldLaunchPermissionSettings() = state.value.launchPermissionSettingsTrigger

    fun setState(newState: State) {
        state.value = newState
    }

    fun onPermissionsResult(result: Map<String, Boolean>) {
        // Any refused entry makes the whole result DENIED; an empty map counts as GRANTED. This
        // does not change permissionStatus, which only updatePermissionState sets.
        val status = if (result.any { !it.value })
            PermissionStatusEnum.DENIED
        else
            PermissionStatusEnum.GRANTED

        // Every queued request gets the same result exactly once, then the queue is emptied.
        pendingResultCallbacks.forEach { callback ->
            callback(status)
        }
        pendingResultCallbacks.clear()
    }

    fun clearPermissionRequestTrigger() =
        setState(state.value.copy(launchPermissionRequestTrigger = false))

    fun clearPermissionSettingsTrigger() =
        setState(state.value.copy(launchPermissionSettingsTrigger = false))

    /**
     * Decides the status of the permission:
     *      - Granted: the permission has been granted.
     *      - Denied: the permission has not been granted, but a rationale should be shown
     *                or it is the first time asking for it.
     *      - Disabled: the permission has not been granted, no rationale should be shown
     *                  and it is not the first time asking for it.
     *
     * The new status is stored in the state and passed to the status observer, if any.
     *
     * @param isPermissionGranted If the permission is granted at the moment
     * @param wasPermissionRevoked Stored in the state as [State.wasPermissionRevoked]
     * @param shouldShowRationale based on shouldShowRequestPermissionRationale()
     */
    fun updatePermissionState(
        isPermissionGranted: Boolean,
        wasPermissionRevoked: Boolean,
        shouldShowRationale: Boolean
    ) {
        // True while any reference is unasked. requestPermission marks all of them as asked, so a
        // later refusal without a rationale becomes DISABLED.
        val isFirstTimeAsking = permissionType.references.any { reference ->
            preferences.isFirstTimeAskingPermission(reference)
        }
        val status = when {
            isPermissionGranted -> PermissionStatusEnum.GRANTED

            // Not granted, but a rationale applies or it was never asked before.
            shouldShowRationale || isFirstTimeAsking -> PermissionStatusEnum.DENIED

            // Not granted, already asked and no rationale to show.
            else -> PermissionStatusEnum.DISABLED
        }

        setState(
            state.value.copy(
                permissionStatus = status,
                wasPermissionRevoked = wasPermissionRevoked,
                shouldShowRationale = shouldShowRationale || isFirstTimeAsking
            )
        )

        // Notify the status observer
        onPermissionStatusChanged?.invoke(state.value.permissionStatus)
    }

    data class State(
        val wasPermissionRevoked: Boolean = false,
        val shouldShowRationale: Boolean = false,
        val permissionStatus: PermissionStatusEnum = PermissionStatusEnum.DENIED,
        val launchPermissionRequestTrigger: Boolean = false,
        val launchPermissionSettingsTrigger: Boolean = false
    )
}
