// Stand-in for Shopify buy3 (GraphClient): no network; queries answer with StorefrontData.queryRoot (no products unless a test sets data), mutations with in-memory carts.
package com.shopify.buy3

import android.content.Context
import com.shopify.graphql.support.ID
import standin.StorefrontData

class GraphResponse<T> internal constructor(val data: T?)

sealed class GraphCallResult<out T> {
    class Success<T> internal constructor(val response: GraphResponse<T>) : GraphCallResult<T>()
}

class GraphCall<T> internal constructor(private val answer: () -> T) {
    /** Answers at once, on the calling thread. */
    fun enqueue(callback: (GraphCallResult<T>) -> Unit): GraphCall<T> {
        callback(GraphCallResult.Success(GraphResponse(answer())))
        return this
    }
}

class GraphClient private constructor() {

    fun queryGraph(query: Storefront.QueryRootQuery): GraphCall<Storefront.QueryRoot> = GraphCall { StorefrontData.queryRoot }

    fun mutateGraph(mutation: Storefront.MutationQuery): GraphCall<Storefront.Mutation> = GraphCall {
        val result = Storefront.Mutation()
        for (request in mutation.requested) {
            when (request[0]) {
                "cartCreate" -> result.setCartCreate(Storefront.CartCreatePayload(StorefrontData.createCart()))
                "cartLinesAdd" -> {
                    val cart = StorefrontData.cart(request[1] as ID)
                    val errors = if (cart == null) listOf(Storefront.CartUserError("The specified cart does not exist.")) else emptyList()
                    result.setCartLinesAdd(Storefront.CartLinesAddPayload(cart, errors))
                }
                // No multipass secret here, so no customer can be signed in to the shop.
                "customerAccessTokenCreateWithMultipass" -> result.setCustomerAccessTokenCreateWithMultipass(
                    Storefront.CustomerAccessTokenCreateWithMultipassPayload(null, listOf(Storefront.CustomerUserError("Multipass is not available.")))
                )
            }
        }
        result
    }

    companion object {
        @JvmStatic
        fun build(context: Context, shopDomain: String, accessToken: String): GraphClient = GraphClient()
    }
}
