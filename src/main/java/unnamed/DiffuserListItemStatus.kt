/*
 * Picks the one status a list row shows for a diffuser, or null when nothing applies. statusFor
 * sends home diffusers to modernStatus and car diffusers to legacyStatus, and any other type
 * yields null. Each function checks its conditions in a fixed priority, so the first match hides
 * every later one. The remote low-fragrance experiment variant decides whether fragrance warnings
 * come before or after the power states.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.LowFragranceExperiment
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.AwayModeController
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.entity.diffuser.TimerController
import java.util.TimeZone

/**
 * Problem states and power states share one sealed type, so a row holds exactly one of them.
 */
sealed interface DiffuserListItemStatus {
    data class AwayMode(val isActive: Boolean) : DiffuserListItemStatus
    data class Schedule(
        val scheduleId: String,
        val startTime: DeviceScheduleTimeEntity,
        val endTime: DeviceScheduleTimeEntity,
        val timezone: TimeZone
    ) : DiffuserListItemStatus
    /**
     * endTimeSeconds is filled from the diffuser timer's endTime.
     */
    data class Timer(val endTimeSeconds: Long): DiffuserListItemStatus
    data object AlwaysOn : DiffuserListItemStatus

    data object SetupIncomplete : DiffuserListItemStatus
    data class DiffuserUpdating(val isFinishing: Boolean) : DiffuserListItemStatus
    data object DiffuserOffline : DiffuserListItemStatus
    data object FirmwareUpdateAvailable : DiffuserListItemStatus
    data object InvalidFragranceData : DiffuserListItemStatus
    /**
     * Keyed by bay type. The values are the bays returned by getLowFragranceBays, and OutFragrance
     * takes getOutFragranceBays in the same way.
     */
    data class LowFragrance(
        val bayTypeAndName: Map<DiffuserBayType, HomeDiffuserBay>
    ) : DiffuserListItemStatus
    data class OutFragrance(
        val bayTypeAndName: Map<DiffuserBayType, HomeDiffuserBay>
    ) : DiffuserListItemStatus
    data class LowCarFragrance(val fragranceName: String) : DiffuserListItemStatus

    companion object StatusFactory{
        fun statusFor(diffuser: Diffuser, updatingStatus: DiffuserUpdateStatus): DiffuserListItemStatus? =
            when (diffuser) {
                is HomeDiffuser -> modernStatus(diffuser, updatingStatus)
                is CarDiffuser -> legacyStatus(diffuser)
                else -> null
            }


        fun legacyStatus(diffuser: CarDiffuser): DiffuserListItemStatus? {
            val bay: CarDiffuserBay = diffuser.bay

            // A low level only counts for a real fragrance, not the legacy placeholder
            val legacyFragranceIsLow = bay.fragrance != null &&
                    bay.fragrance != DataFragranceEntity.UNSET_FRAGRANCE && bay.isFragranceLow

            // Invalid bay data wins over a low fragrance, which wins over a firmware update. For
            // example, a bay with a dataStatus set and a low real fragrance reports
            // InvalidFragranceData.
            return when {
                diffuser.bay.dataStatus != null -> InvalidFragranceData
                // orEmpty turns a missing fragrance name into an empty string.
                legacyFragranceIsLow -> LowCarFragrance(fragranceName = bay.fragrance?.name.orEmpty())
                diffuser.needsFwUpdate -> FirmwareUpdateAvailable
                else -> null
            }
        }

        /**
         * Checks run in this order: setup, an update in progress, invalid bay data, offline, then
         * the power state of the active controller. Outside the CONTROL variant, out and low
         * fragrance come before the power state. Under CONTROL, low fragrance is checked only
         * after it. For example, an online diffuser with a low bay and a running timer shows Timer
         * under CONTROL but LowFragrance under any other variant.
         */
        fun modernStatus(diffuser: HomeDiffuser, updatingStatus: DiffuserUpdateStatus): DiffuserListItemStatus? {
            val mode = diffuser.activeController

            val remote = FeatureFlags.Remote

            return when {
                !diffuser.isSetupFinished -> SetupIncomplete
                // isFinishing is true only for the FINISHING update status.
                updatingStatus.isInProgress -> DiffuserUpdating(isFinishing = updatingStatus == DiffuserUpdateStatus.FINISHING)
                // Fragrance error
                diffuser.bays.any { it.value.dataStatus != null } -> InvalidFragranceData
                !diffuser.isOnline -> DiffuserOffline

                (remote.getLowFragranceExperimentVariant !=
                        LowFragranceExperiment.CONTROL && diffuser.getOutFragranceBays().isNotEmpty()) -> OutFragrance(diffuser.getOutFragranceBays())

                (remote.getLowFragranceExperimentVariant !=
                        LowFragranceExperiment.CONTROL && diffuser.getLowFragranceBays().isNotEmpty()) -> LowFragrance(diffuser.getLowFragranceBays())

                // Power status
                mode is TimerController -> diffuser.timer?.let {
                    Timer(it.endTime)
                }
                mode is ScheduleController -> {
                    // An unknown scheduleId likewise ends the when with null.
                    diffuser.scheduling.getSchedule(mode.scheduleId)?.let {
                        Schedule(
                            scheduleId = mode.scheduleId,
                            startTime = it.startTime,
                            endTime = it.endTime,
                            timezone = diffuser.scheduling.timezone,
                        )
                    }
                }

                mode is AwayModeController -> AwayMode(isActive = true)
                // A default controller whose bay type is NONE falls through to the CONTROL
                // low-fragrance check.
                mode is DefaultController &&
                        (diffuser.defaultSettings.bayType != DiffuserBayType.NONE) -> {
                        // Active away mode while not outside shows AwayMode(isActive = false).
                        // Otherwise AlwaysOn is shown.
                        if (diffuser.awayMode.isActive && !diffuser.awayMode.isOutside) {
                            AwayMode(isActive = false)
                        } else {
                            AlwaysOn
                        }
                    }

                remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL &&
                        diffuser.getLowFragranceBays().isNotEmpty() -> {
                    LowFragrance(diffuser.getLowFragranceBays())
                }

                else -> null
            }
        }

    }
}
