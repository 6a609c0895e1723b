/*
 * Holds the response carrying an upload's presigned URL and a separate url, both required.
 */
package com.seldevel.data.remote.customerapi.response

import com.squareup.moshi.JsonClass as r99

@r99(generateAdapter = true)
data class PreUploadScreenshotResponse(
    val upload: Upload,
    val url: String,
) {

    @r99(generateAdapter = true)
    data class Upload(
        val presignedUrl: String,
    )
}
