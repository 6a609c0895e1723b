package unnamed

/**
 * Raw JSON passthrough: fetches the given URL and returns the body as an untyped map.
 */
interface JsonApi {

    /**
     * The full URL is passed as given, and the body is returned untyped.
     */
    @GetRequest
    suspend fun fetch(
        @UrlParam url: String,
    ): ApiResponse<Map<String, Any>>
}
