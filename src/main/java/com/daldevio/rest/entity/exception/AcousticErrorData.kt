/*
 * Gson-mapped error details. The code stays 0 when its key is absent from the JSON.
 */
package com.daldevio.rest.entity.exception

import com.google.gson.annotations.SerializedName

class AcousticErrorData {
    @SerializedName("acousticErrorMessage")
    var acousticErrorMessage: String? = null

    @SerializedName("acousticErrorCode")
    var acousticErrorCode: Int? = 0
}
