/*
 * Gson-mapped error body; the defaults of 0 and empty strings remain when a field is absent.
 */
package com.daldevio.rest.exception

import com.google.gson.annotations.SerializedName

class ErrorResponseEntity : RequestError {
    @SerializedName("statusCode")
    var statusCode = 0

    @SerializedName("error")
    var error = ""

    @SerializedName("message")
    var message = ""
}
