/*
 * Declares a hook that takes an optional route and a response and returns an InterceptedResponse
 * or null. The companion holds shared instances, and emptyInterceptor always returns null.
 */
package unnamed

interface ResponseInterceptor {
    companion object {
        @JvmField
        val emptyInterceptor: ResponseInterceptor = EmptyResponseInterceptor()

        @JvmField
        val defaultInterceptor: ResponseInterceptor = DefaultResponseInterceptor()

        class EmptyResponseInterceptor : ResponseInterceptor {
            override fun intercept(route: Route?, response: Response): InterceptedResponse? {
                return null
            }
        }
    }

    fun intercept(route: Route?, response: Response): InterceptedResponse?
}
