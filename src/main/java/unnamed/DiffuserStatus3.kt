package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.LowFragranceExperiment
import java.util.TimeZone

sealed interface DiffuserStatus3 {
    data class AwayMode(val isActive: Boolean) : DiffuserStatus3
    data class Schedule(
        val scheduleId: String,
        val startTime: DeviceScheduleTimeEntity,
        val endTime: DeviceScheduleTimeEntity,
        val timezone: TimeZone
    ) : DiffuserStatus3
    data class Timer(val endTimeSeconds: Long): DiffuserStatus3
    data object AlwaysOn : DiffuserStatus3

    data object SetupIncomplete : DiffuserStatus3
    data class DiffuserUpdating(val isFinishing: Boolean) : DiffuserStatus3
    data object DiffuserOffline : DiffuserStatus3
    data object FirmwareUpdateAvailable : DiffuserStatus3
    data object InvalidFragranceData : DiffuserStatus3
    data class LowFragrance(
        val bayTypeAndName: Map<DiffuserBayType, HomeDiffuserBay>
    ) : DiffuserStatus3
    data class OutFragrance(
        val bayTypeAndName: Map<DiffuserBayType, HomeDiffuserBay>
    ) : DiffuserStatus3
    data class LowCarFragrance(val fragranceName: String) : DiffuserStatus3

    companion object StatusFactory{
        /**
         * Any other diffuser type has no status.
         */
        fun statusFor(diffuser: Diffuser, updatingStatus: OtaState): DiffuserStatus3? =
            when (diffuser) {
                is HomeDiffuser -> modernStatus(diffuser, updatingStatus)
                is CarDiffuser -> legacyStatus(diffuser)
                else -> null
            }


        fun legacyStatus(diffuser: CarDiffuser): DiffuserStatus3? {
            val bay: DiffuserBayEntity = diffuser.bay

            // A low level only counts for a real fragrance, not the legacy placeholder
            val legacyFragranceIsLow = bay.fragrance != null &&
                    bay.fragrance != FragranceEntity.legacyFragrance && bay.isFragranceLow

            // Order sets priority: invalid data hides a low fragrance, and both hide a firmware
            // update.
            return when {
                diffuser.bay.infoType != null -> InvalidFragranceData
                legacyFragranceIsLow -> LowCarFragrance(fragranceName = bay.fragrance?.name.orEmpty())
                diffuser.needsFwUpdate -> FirmwareUpdateAvailable
                else -> null
            }
        }

        fun modernStatus(diffuser: HomeDiffuser, updatingStatus: OtaState): DiffuserStatus3? {
            val mode: DiffuserControllerMode = diffuser.controllerMode

            val remote = FeatureFlags.Remote

            // Branch order is priority. Setup, update, fragrance error and offline outrank
            // everything. In non-control variants, out-of-fragrance precedes low fragrance, and
            // both precede power status.
            return when {
                !diffuser.isSetupFinished -> SetupIncomplete
                updatingStatus.isInProgress -> DiffuserUpdating(isFinishing = updatingStatus == OtaState.FINISHING)
                // Fragrance error
                diffuser.bays.any { it.value.infoMessageType != null } -> InvalidFragranceData
                !diffuser.isOnline -> DiffuserOffline

                (remote.getLowFragranceExperimentVariant !=
                        LowFragranceExperiment.CONTROL && diffuser.hasScheduledBays()) -> OutFragrance(diffuser.getScheduledBays())

                (remote.getLowFragranceExperimentVariant !=
                        LowFragranceExperiment.CONTROL && diffuser.hasActiveBays()) -> LowFragrance(diffuser.getActiveBays())

                // Power status
                mode is DiffuserControllerMode.Timer -> diffuser.timer?.let {
                    Timer(it.endTime)
                }
                mode is DiffuserControllerMode.Active -> {
                    // An unknown schedule id yields null, not a fallback status.
                    diffuser.scheduling.getScheduleById(mode.scheduleId)?.let {
                        Schedule(
                            scheduleId = mode.scheduleId,
                            startTime = it.startTime,
                            endTime = it.endTime,
                            timezone = diffuser.scheduling.timeZone,
                        )
                    }
                }

                diffuser.controllerMode is DiffuserControllerMode.AwayMode -> AwayMode(isActive = true)
                // A bay type of NONE skips AlwaysOn and can reach the control low-fragrance
                // branch.
                diffuser.controllerMode is DiffuserControllerMode.AlwaysOn &&
                        (diffuser.defaultSettings.bayType() != DiffuserBayType.NONE) -> {
                        // Away mode enabled but not yet pending-free still shows AlwaysOn.
                        if (diffuser.awayMode.enabled && !diffuser.awayMode.pending) {
                            AwayMode(isActive = false)
                        } else {
                            AlwaysOn
                        }
                    }

                // In the control variant, low fragrance shows only when no earlier branch matched.
                remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL &&
                        diffuser.hasActiveBays() -> {
                    LowFragrance(diffuser.getActiveBays())
                }

                else -> null
            }
        }

    }
}
