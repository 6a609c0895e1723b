/*
 * Gson-mapped default error body with a message, optional more_info text and a show flag that
 * defaults to false.
 */
package com.daldevio.rest.entity.exception

import com.google.gson.annotations.SerializedName

class ErrorEntity : RequestError {
    @SerializedName("more_info")
    var moreInfo: String? = null
    @SerializedName("show")
    var show: Boolean = false
    @SerializedName("message")
    var message: String = ""
}
