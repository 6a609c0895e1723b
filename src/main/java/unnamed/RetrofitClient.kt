/*
 * Lazily builds the client on first access to retrofit, adding interceptors in list order, a
 * MoshiConfiguration-based converter, and a localhost URL when baseUrl is null.
 */
package unnamed

import com.seldevel.data.MoshiConfiguration
import kotlin.reflect.KClass

class RetrofitClient(
    private val baseUrl: bj8?,
    private val interceptors: List<p29> = emptyList(),
    private val okhttpConfig: (pzb.a) -> pzb.a = { it },
) {
    @PublishedApi
    internal val retrofit: v2e by lazy {
        val httpClientBuilder = pzb.a()
        // The return value is ignored, so okhttpConfig must mutate the builder it is given.
        okhttpConfig(httpClientBuilder)
        interceptors.forEach { httpClientBuilder.a(it) }
        val httpClient = httpClientBuilder.c()

        v2e
            .b()
            .f(httpClient)
            .a(o5b.f(MoshiConfiguration.a_4.a()))
            .b(baseUrl ?: bj8.k.d("http://localhost/"))
            .d()
    }

    fun <T : Any> createService(service: KClass<T>): T = retrofit.b(service.java)
}
