/*
 * Turns an incoming Uri into a typed link: a path containing the tips segment gives a TipDeepLink
 * holding the last segment, so /tips/42 yields "42"; null or unmatched input gives null.
 */
package unnamed

import android.net.Uri

sealed class DeepLink(private val path: String) : DeepLinkBase() {
    class TipDeepLink(val tipId: String) : DeepLink(path = DL_TIPS)

    companion object {

        private const val DL_TIPS = "tips"

        fun parse(data: Uri?): DeepLink? {
            val url = data ?: return null
            val pathList = url.pathSegments ?: return null
            return when {
                pathList.contains(DL_TIPS) -> TipDeepLink(url.lastPathSegment.orEmpty())
                else -> null
            }
        }
    }
}
