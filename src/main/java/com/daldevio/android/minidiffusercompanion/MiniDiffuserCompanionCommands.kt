package com.daldevio.android.minidiffusercompanion

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanion

/** A change the companion list queues for one diffuser; the queue sends each to its request (default bay or timer). */
sealed interface MiniDiffuserCompanionCommand

/** Turns [bayType] on as the diffuser's default active bay, or turns the diffuser off when [turnOn] is false. */
data class DefaultBayCommand(
    val diffuserId: String,
    val bayType: DiffuserBayType,
    val turnOn: Boolean,
) : MiniDiffuserCompanionCommand

/** Runs [bayType] at [intensity] from [start] to [end] (Unix seconds). */
data class TimerCommand(
    val diffuserId: String,
    val start: Long,
    val end: Long,
    val bayType: DiffuserBayType,
    val intensity: FragranceIntensity,
) : MiniDiffuserCompanionCommand

/** The companion list: the online diffusers in position order. */
data class MiniDiffuserCompanionListUiState(
    val diffusers: List<MiniDiffuserCompanion> = emptyList(),
)

/** Marks one bay's timer start/stop button as in progress or done. */
object DiffuserListProgressUpdater {
    fun updateBayProgress(
        currentDiffusers: List<MiniDiffuserCompanion>,
        diffuserID: String,
        bayType: DiffuserBayType,
        isInProgress: Boolean,
    ): List<MiniDiffuserCompanion> = currentDiffusers.map { diffuser ->
        if (diffuser.diffuserId != diffuserID) {
            diffuser
        } else {
            diffuser.copy(
                leftDiffuserBayItemData = diffuser.leftDiffuserBayItemData?.withProgress(bayType, isInProgress),
                rightDiffuserBayData = diffuser.rightDiffuserBayItemData?.withProgress(bayType, isInProgress),
            )
        }
    }

    private fun com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanionBay.withProgress(
        bayType: DiffuserBayType,
        isInProgress: Boolean,
    ) = if (this.bayType == bayType) copy(isShowTimerStartStopProgress = isInProgress) else this
}
