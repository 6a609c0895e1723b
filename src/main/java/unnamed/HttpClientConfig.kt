package unnamed

import com.daldevio.base.entities.MobileApiData

/**
 * Where the REST client sends its calls, and which hosts HeaderRequestInterceptor signs in which way.
 */
interface HttpClientConfig {
    /**
     * The mobile API base URL (Retrofit's base URL) and its optional secondary URL.
     */
    fun endpoints(): MobileApiData

    /**
     * Calls to this host carry the Cognito access token instead of the ID token.
     */
    fun accessTokenHost(): String

    /**
     * Calls to this host carry the Yotpo API key and GUID instead of user tokens.
     */
    fun yotpoHost(): String
}
