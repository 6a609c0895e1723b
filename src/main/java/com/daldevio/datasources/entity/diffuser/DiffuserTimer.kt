/*
 * Parcelable value that pairs a start and end time, both stored as Long, with the bay and
 * fragrance intensity they apply to.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiffuserTimer(
    val startTime: Long,
    val endTime: Long,
    val bayType: DiffuserBayType,
    val fragranceIntensity: FragranceIntensity
) : Parcelable
