/*
 * Holds one outgoing HTTP request with a raw byte body. It overrides the data-class equality,
 * hashing and text so the body is handled by its content.
 */
package unnamed

import java.util.Arrays

internal data class HttpRequest(
    val id: String,
    val description: String,
    val url: String,
    val headers: Map<String, String>,
    val body: ByteArray,
    val contentType: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpRequest) return false

        if (id != other.id) return false
        if (description != other.description) return false
        if (url != other.url) return false
        if (headers != other.headers) return false
        // Arrays compare by reference under equals, so contentEquals is needed here; otherwise two
        // requests with the same bytes in different arrays would be unequal.
        if (!body.contentEquals(other.body)) return false
        if (contentType != other.contentType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result + body.contentHashCode()
        result = 31 * result + (contentType?.hashCode() ?: 0)
        return result
    }

    /**
     * Arrays.toString prints the body as its list of byte values rather than the array's identity.
     */
    override fun toString(): String =
        "Request(id=$id, description=$description, url=$url, headers=$headers, body=${Arrays.toString(body)}, contentType=$contentType)"
}
