/*
 * Generic error body mapped from snake_case JSON keys; the fallback in
 * DefaultRetrofitHttpException sets only message.
 */
package com.daldevio.rest.exception

import com.google.gson.annotations.SerializedName

class ErrorEntity : RequestError {
    @SerializedName("more_info")
    var moreInfo: String? = null
    @SerializedName("show")
    var show: Boolean = false
    @SerializedName("message")
    var message: String = ""
}
