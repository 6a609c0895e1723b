package unnamed

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable

/**
 * Holds a pending diffuser name that can be read and cleared once via
 * [consumePendingDiffuserName].
 */
class UnclaimedDiffuserInfoViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.CARDIFFUSERONBOARDING
    override val fileName = "UnclaimedDiffuserInfoViewModel"

    /**
     * True exactly while a name set through setPendingDiffuserName has not yet been consumed.
     */
    var hasPendingName = false
        private set
    private var pendingDiffuserName: String? = null

    /**
     * Stores a diffuser name to be returned by the next [consumePendingDiffuserName] call.
     */
    fun setPendingDiffuserName(diffuserName: String) {
        hasPendingName = true
        pendingDiffuserName = diffuserName
    }

    /**
     * Returns and clears the pending name. Returns null if nothing was pending.
     */
    fun consumePendingDiffuserName(): String? {
        if (!hasPendingName) return null
        val name = pendingDiffuserName
        // Both fields are cleared together, so each stored name is returned once and later calls
        // get null.
        hasPendingName = false
        pendingDiffuserName = null
        return name
    }
}
