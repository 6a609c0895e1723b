/*
 * Error body parsed by RetrofitAcousticException, pairing a top-level message with optional nested
 * error data.
 */
package com.daldevio.rest.entity.exception

import com.google.gson.annotations.SerializedName

class AcousticErrorEntity : RequestError {
    @SerializedName("errorData")
    var errorData: AcousticErrorData? = null

    @SerializedName("message")
    var message: String = ""
}
