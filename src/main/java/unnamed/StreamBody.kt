package unnamed

/**
 * Response body that reads from [source].
 *
 * @param mimeType The mime type.
 * @param contentLength The content length in bytes.
 * @param source The source [MimeType] instance.
 */
class StreamBody(
    @JvmField val mimeType: String?,
    @JvmField val contentLength: Long,
    @JvmField val source: MimeType)
    : f1e() {

    override fun g(): Long {
        return this.contentLength
    }

    override fun h(): MediaTypes? {
        // A null mimeType gives a null media type; otherwise it is parsed on every call.
        return if (mimeType != null) MediaTypes.parse(mimeType) else null
    }

    override fun l(): MimeType {
        return this.source
    }
}
