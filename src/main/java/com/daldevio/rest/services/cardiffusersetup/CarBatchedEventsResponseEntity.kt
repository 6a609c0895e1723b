/*
 * Response to a batched event upload; either field may be null when its key is missing, and the
 * JSON key device fills carDiffuser.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.daldevio.rest.exception.RequestError
import com.daldevio.rest.services.devicedata.CarDiffuserResponseEntity

import com.google.gson.annotations.SerializedName

data class CarBatchedEventsResponseEntity(
    @field:SerializedName("message")
    val message: String? = null,

    @field:SerializedName("device")
    val carDiffuser: CarDiffuserResponseEntity? = null
): RequestError
