package unnamed

import android.content.Context
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The shop's Storefront API client: one GraphClient for the shop's domain, built on first use.
 * The Storefront access token is not in the files (no Secrets getter holds one).
 */
class ShopifyClient(private val context: Context) {
    private val graphClient by lazy { GraphClient.build(context, SHOP_DOMAIN, STOREFRONT_ACCESS_TOKEN) }

    fun graphClient(): GraphClient = graphClient

    private companion object {
        const val SHOP_DOMAIN = "store.example"
        const val STOREFRONT_ACCESS_TOKEN = ""
    }
}

/** Runs the query and answers its data; a call without data throws. */
suspend fun GraphClient.query(query: Storefront.QueryRootQuery): Storefront.QueryRoot = suspendCancellableCoroutine { continuation ->
    queryGraph(query).enqueue { result ->
        when (result) {
            is GraphCallResult.Success -> result.response.data?.let { continuation.resume(it) }
                ?: continuation.resumeWithException(IllegalStateException("Storefront query answered no data"))
            is GraphCallResult.Failure -> continuation.resumeWithException(result.error)
        }
    }
}

/** Runs the mutation and answers its data; a call without data throws. */
suspend fun GraphClient.mutate(mutation: Storefront.MutationQuery): Storefront.Mutation = suspendCancellableCoroutine { continuation ->
    mutateGraph(mutation).enqueue { result ->
        when (result) {
            is GraphCallResult.Success -> result.response.data?.let { continuation.resume(it) }
                ?: continuation.resumeWithException(IllegalStateException("Storefront mutation answered no data"))
            is GraphCallResult.Failure -> continuation.resumeWithException(result.error)
        }
    }
}
