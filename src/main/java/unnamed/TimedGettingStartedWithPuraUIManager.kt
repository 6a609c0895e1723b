package unnamed

import com.daldevio.base.utility.Preferences
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

/**
 * Decides whether the diffusers tab shows the getting-started prompt: while the user has home
 * diffusers and has not yet opened one of them from the diffusers tab. MainViewModel feeds it the
 * home diffusers of each data update; the main screen reports each opened diffuser.
 * What it knows is kept in memory only: the Preferences its caller passes are not read.
 */
class TimedGettingStartedWithPuraUIManager(private val preferences: Preferences) {

    private var homeDiffuserMacAddresses: Set<String> = emptySet()
    private val openedMacAddresses = mutableSetOf<String>()

    fun onHomeDiffusersUpdated(homeDiffusers: List<HomeDiffuser>) {
        homeDiffuserMacAddresses = homeDiffusers.map { it.deviceMacAddress }.toSet()
    }

    fun onNoHomeDiffusers() {
        homeDiffuserMacAddresses = emptySet()
    }

    fun onDiffuserOpened(macAddress: String?) {
        macAddress?.let { openedMacAddresses.add(it) }
    }

    fun shouldShow(): Boolean =
        homeDiffuserMacAddresses.isNotEmpty() && homeDiffuserMacAddresses.none { it in openedMacAddresses }
}
