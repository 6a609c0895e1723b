// Stand-in for Shopify buy3 (GraphClient): no network; queries answer from the stand-in catalogue (standin.StorefrontData: the stand-in back end's shop products), mutations with in-memory carts.
package com.shopify.buy3

import android.content.Context
import com.shopify.graphql.support.ID
import standin.StorefrontData

class GraphResponse<T> internal constructor(val data: T?)

sealed class GraphCallResult<out T> {
    class Success<T> internal constructor(val response: GraphResponse<T>) : GraphCallResult<T>()
    /** A failed call; the stand-in answers every call, so it gives none. */
    class Failure internal constructor(val error: GraphError) : GraphCallResult<Nothing>()
}

sealed class GraphError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class GraphCall<T> internal constructor(private val answer: () -> T) {
    /** Answers at once, on the calling thread. */
    fun enqueue(callback: (GraphCallResult<T>) -> Unit): GraphCall<T> {
        callback(GraphCallResult.Success(GraphResponse(answer())))
        return this
    }
}

class GraphClient private constructor() {

    fun queryGraph(query: Storefront.QueryRootQuery): GraphCall<Storefront.QueryRoot> = GraphCall {
        val result = Storefront.QueryRoot()
        for (request in query.requested) {
            when (request[0]) {
                "products" -> result.setProducts(Storefront.ProductConnection().setEdges(
                    StorefrontData.search(request[2] as String?, request[1] as Int?).map { Storefront.ProductEdge().setNode(it) }
                ))
                "node" -> result.setNode(StorefrontData.node(request[1] as ID))
                // One answer per id asked, null where there is no such node.
                "nodes" -> result.setNodes((request[1] as List<*>).map { StorefrontData.node(it as ID) })
                // A customer signed in with multipass; no checkout here is paid, so none has orders.
                "customer" -> result.setCustomer(if (StorefrontData.isCustomerToken(request[1] as String?)) Storefront.Customer() else null)
            }
        }
        result
    }

    fun mutateGraph(mutation: Storefront.MutationQuery): GraphCall<Storefront.Mutation> = GraphCall {
        val result = Storefront.Mutation()
        for (request in mutation.requested) {
            when (request[0]) {
                "cartCreate" -> result.setCartCreate(Storefront.CartCreatePayload(StorefrontData.createCart()))
                "cartLinesAdd" -> {
                    val cart = StorefrontData.cart(request[1] as ID)
                    val lines = (request[2] as List<*>).map { it as Storefront.CartLineInput }
                    val errors = when {
                        cart == null -> listOf(Storefront.CartUserError("The specified cart does not exist."))
                        else -> lines.filter { StorefrontData.node(it.merchandiseId) !is Storefront.ProductVariant }
                            .map { Storefront.CartUserError("The merchandise with id ${it.merchandiseId} does not exist.") }
                    }
                    // Lines are added only when all of them are valid.
                    if (cart != null && errors.isEmpty()) lines.forEach { line ->
                        StorefrontData.addLine(cart.id, StorefrontData.CartLine(line.merchandiseId, line.quantity, line.sellingPlanId, line.attributes.associate { it.key to it.value }))
                    }
                    result.setCartLinesAdd(Storefront.CartLinesAddPayload(cart, errors))
                }
                // No multipass secret here to check a token with: any token given signs a customer in.
                "customerAccessTokenCreateWithMultipass" -> result.setCustomerAccessTokenCreateWithMultipass(
                    (request[1] as String?).takeUnless { it.isNullOrBlank() }
                        ?.let { Storefront.CustomerAccessTokenCreateWithMultipassPayload(Storefront.CustomerAccessToken(StorefrontData.issueCustomerToken()), emptyList()) }
                        ?: Storefront.CustomerAccessTokenCreateWithMultipassPayload(null, listOf(Storefront.CustomerUserError("Invalid multipass token.")))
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
