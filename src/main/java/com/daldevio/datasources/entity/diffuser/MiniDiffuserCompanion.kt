/*
 * Parcelable snapshot of one diffuser's identity, status and bays. The model sets the bay layout:
 * PURA_MINI and the car models hide the left bay, and rightDiffuserBayItemData then hands back the
 * left slot. The emptiness checks read bays through that getter, not the private right field.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcelable

import com.daldevio.base.utility.DiffuserModel
import kotlinx.parcelize.Parcelize

@Parcelize
data class MiniDiffuserCompanion(
    val diffuserId: String,
    val diffuserModel: DiffuserModel,
    val isDiffuserOnline: Boolean,
    val diffuserName: String,
    val diffuserPosition: Int,
    val leftDiffuserBayItemData: MiniDiffuserCompanionBay?,
    private val rightDiffuserBayData: MiniDiffuserCompanionBay?,
): Parcelable {

    val isHideLeftBay: Boolean
        get() = diffuserModel == DiffuserModel.PURA_MINI || isDiffuserTypeCar

    val isDiffuserTypeCar: Boolean
        get() = diffuserModel == DiffuserModel.PURA_CAR || diffuserModel == DiffuserModel.PURA_CAR_PRO

    /**
     * Only PURA_MINI can report empty; a null bay counts as not empty, since null == true is
     * false.
     */
    fun isMiniDiffuserBayEmpty(): Boolean {
        return if (diffuserModel == DiffuserModel.PURA_MINI) {
            val rightBayData = rightDiffuserBayItemData
            rightBayData?.isBayEmpty == true
        } else {
            false
        }
    }

    /**
     * Always false for single-bay models, and false if either bay is null.
     */
    val areBothBaysEmpty: Boolean
        get() = isHideLeftBay.not() && rightDiffuserBayItemData?.isBayEmpty == true && leftDiffuserBayItemData?.isBayEmpty == true

    // Single-bay models keep their only bay in the left slot.
    val rightDiffuserBayItemData: MiniDiffuserCompanionBay?
        get() = if (isHideLeftBay) {
            leftDiffuserBayItemData
        } else {
            rightDiffuserBayData
        }
}
