/*
 * Marks work that needs a connected network as blocked when the reported network state is
 * disconnected or, on newer API levels, metered.
 */
package unnamed

import android.os.Build

/**
 * Constraint controller for work that requires a connected network.
 */
class UnmeteredNetworkController(tracker: ConstraintTracker) :
    ConstraintChecker<NetworkState>(tracker) {
    override val constraintId: Int
        get() = 7

    override fun isCompatible(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.networkType == NetworkType.CONNECTED
    }

    public override fun hasValue(value: Any): Boolean {
        return isConstrained(value as NetworkState)
    }

    fun isConstrained(value: NetworkState): Boolean {
        // Example: a connected but metered network returns true from API 26 (O) onward and false
        // below it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            !value.isConnected || value.isMetered
        } else !value.isConnected

    }
}
