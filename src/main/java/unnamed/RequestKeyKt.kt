/*
 * Builds a string key from a request's type and target, and adds the body's length and content
 * type when either is present.
 */
package unnamed

import java.io.IOException

fun requestKey(request: Request): String {
    val type = request.type
    val path = request.target
    val body = request.body
    return if (body == null) {
        "$type•$path"
    } else {
        val contentLength = try {
            body.contentLength()
        } catch (e: IOException) {
            // An unreadable length counts as 0, so such a body with no content type gets the same
            // key as a request with no body.
            0L
        }
        val contentType = body.contentType()
        if (contentType == null && contentLength == 0L) "$type•$path"
        else "$type•$path•${contentLength}•$contentType"
    }
}
