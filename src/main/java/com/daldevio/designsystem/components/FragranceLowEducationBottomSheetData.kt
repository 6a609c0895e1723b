/*
 * Bundles values for a fragrance-low sheet; only model, name and bay-one life hours are required,
 * other bay fields default to empty or null.
 */
package com.daldevio.designsystem.components

import com.daldevio.base.utility.DiffuserModel

data class FragranceLowEducationBottomSheetData(
    val diffuserModel: DiffuserModel,
    val diffuserName: String?,
    val fragranceBayOneName: String = "",
    val fragranceBayOneSquareImageURL: String? = null,
    val fragranceBayTwoSquareImageURL: String? = null,
    val fragranceBayOneExpectedLifeHours: String,
    val fragranceBayTwoExpectedLifeHours: String = ""
)
