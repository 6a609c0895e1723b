package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One URL to be authenticated, under the key the caller finds it by again.
 */
data class UrlPair(
    @SerializedName("key") val key: String,
    @SerializedName("url") val url: String
)
