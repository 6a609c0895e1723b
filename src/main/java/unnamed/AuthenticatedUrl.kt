package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A URL the backend has signed for the user, under the key it was requested with.
 */
data class AuthenticatedUrl(
    @SerializedName("key") val key: String,
    @SerializedName("url") val url: String
)
