package unnamed

/**
 * Wraps an access token together with its expiration time.
 * accessToken: The access token
 * expirationMs: The expiration time of the token, in milliseconds
 */
class AccessTokenWithExpiry(
    private val accessToken: String,
    private var expirationMs: Long
)
