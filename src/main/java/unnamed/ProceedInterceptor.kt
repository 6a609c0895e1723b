/*
 * Executes the call, puts its response into a copy of the chain, and proceeds with the same
 * request.
 */
package unnamed

object ProceedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = run {
        val realChain = chain as RealInterceptorChain

        realChain
            .copy(response = realChain.call.execute(realChain))
            .proceed(realChain.request)
    }
}
