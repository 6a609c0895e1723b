package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A requested URL the backend could not sign, under the key it was requested with.
 */
data class FailedUrl(
    @SerializedName("key") val key: String,
    @SerializedName("url") val url: String
)
