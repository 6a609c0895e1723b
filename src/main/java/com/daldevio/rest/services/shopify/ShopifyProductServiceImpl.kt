/*
 * Wraps a Storefront GraphQL client to resolve product variants by SKU or id, build a cart and
 * return its checkout URL, get a customer access token through multipass, and page through a
 * customer's order history. Each method builds a typed query or mutation with the Storefront
 * builder, sends it through shopifyClient.graphClient() with query or mutate, and reads the typed
 * response. fetchProductVariantBySku first calls lookupProductVariantIdBySku for the id and then
 * runs a node query, so it needs two round trips. Both variant fetches use selectVariantFields for
 * their field selection. OrderNumberComparator sorts each order history page.
 */
package com.daldevio.rest.services.shopify

import com.daldevio.base.utility.mapLegacyVialToSmartVial
import com.daldevio.rest.exception.ShopifyException
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import unnamed.CartLineInput
import unnamed.OrderHistoryResult
import unnamed.ShopifyClient
import unnamed.mutate
import unnamed.query

class ShopifyProductServiceImpl(
    private val shopifyClient: ShopifyClient,
) : ShopifyProductService {
    /**
     * Returns the id of the first variant of the top search hit, but only when that variant's SKU
     * equals the resolved SKU exactly; otherwise it returns null.
     */
    override suspend fun lookupProductVariantIdBySku(sku: String): ID? {
        // Only a SKU of exactly three characters, each an uppercase letter or a digit, goes
        // through mapLegacyVialToSmartVial. For example, "AB1" is mapped, while "ab1" or "AB12" is
        // used unchanged.
        val resolvedSku = if (sku.matches(Regex("^[A-Z0-9]{3}$"))) {
            sku.mapLegacyVialToSmartVial()
        } else {
            sku
        }

        // The SKU is sent as a product search string limited to first(1) product and first(1)
        // variant. A product whose matching SKU is not on its first variant, or is not the top
        // hit, is never found.
        val variantQuery = Storefront.query { root ->
            root.products({ args -> args.first(1).query(resolvedSku) }) { products ->
                products.edges { productEdge ->
                    productEdge.node { product ->
                        product.variants({ args -> args.first(1) }) { variants ->
                            variants.edges { variantEdge ->
                                variantEdge.node { variant -> variant.sku() }
                            }
                        }
                    }
                }
            }
        }

        val resultV3 = shopifyClient.graphClient().query(variantQuery)

        // Null edges, nodes or variant lists are skipped. The match uses resolvedSku, not the raw
        // input.
        val product = resultV3.products?.edges
            ?.mapNotNull { it?.node?.variants?.edges?.firstOrNull()?.node }
            ?.firstOrNull { it.sku == resolvedSku }

        return product?.id
    }

    /**
     * A missing id throws ProductVariantNotFoundException before any node query is sent. A node
     * that is not a ProductVariant gives null.
     */
    override suspend fun fetchProductVariantBySku(sku: String): Storefront.ProductVariant? {
        val variantId = lookupProductVariantIdBySku(sku)
            ?: throw ShopifyException.ProductVariantNotFoundException(sku)

        val queryCall = Storefront.query { root ->
            root.node(variantId) { node -> node.onProductVariant { variant -> variant.selectVariantFields() } }
        }

        val resultV3 = shopifyClient.graphClient().query(queryCall)

        // The safe cast turns a missing or differently typed node into null instead of throwing.
        return resultV3.node as? Storefront.ProductVariant
    }

    /**
     * Each id is passed through ShopifyProductService.toGlobalId before being wrapped in ID. Null
     * or non-variant nodes are dropped, so the result can be shorter than ids. The whole result is
     * null when nodes is absent.
     */
    override suspend fun fetchProductVariantsByIds(ids: List<String>): List<Storefront.ProductVariant>? {

        val queryCall = Storefront.query { root ->
            root.nodes(ids.map { ID(ShopifyProductService.toGlobalId(it)) }) { node ->
                node.onProductVariant { variant -> variant.selectVariantFields() }
            }
        }

        val resultV3 = shopifyClient.graphClient().query(queryCall)

        return resultV3.nodes?.filterIsInstance<Storefront.ProductVariant>()
    }

    /**
     * Uses two mutations. The first creates an empty cart, and the second adds every line to that
     * cart's id. The URL returned comes from the create response.
     */
    override suspend fun createCart(lineItems: List<CartLineInput>): String {
        val createCartCall = Storefront.mutation { mutation ->
            mutation.cartCreate { payload ->
                payload.cart { cart -> cart.checkoutUrl() }
                    .userErrors { error ->
                        error.f()
                        error.g()
                    }
            }
        }

        val cartResponse = shopifyClient.graphClient().mutate(createCartCall)
        // This id, from the create response, is the target of the later cartLinesAdd call.
        val cartId = cartResponse.cartCreate.cart.id

        // Only the variant id goes through toGlobalId. The selling plan id is wrapped in ID
        // exactly as given.
        val lines = lineItems.map { item ->
            Storefront.CartLineInput(ID(ShopifyProductService.toGlobalId(item.variantId))).apply {
                setQuantity(item.quantity)
                // A null sellingPlanId passes null to setSellingPlanId through the safe let.
                setSellingPlanId(item.sellingPlanId?.let { ID(it) })
                // Each line gets exactly one attribute, view_name, taken from the input item.
                setAttributes(
                    listOf(
                        Storefront.AttributeInput("view_name", item.viewName)
                    )
                )
            }
        }

        val addCall = Storefront.mutation { mutation ->
            mutation.cartLinesAdd(cartId, lines) { payload ->
                payload.cart { cart -> cart.checkoutUrl() }
                    .userErrors { error ->
                        error.f()
                        error.g()
                    }
            }
        }
        val addResponse = shopifyClient.graphClient().mutate(addCall)

        // A null error list is ignored. Any non-empty list throws with messages joined by ", ";
        // for example, errors "a" and "b" give "Error adding item to cart: a, b".
        addResponse.cartLinesAdd.userErrors?.let { errors ->
            if (errors.isNotEmpty()) {
                throw RuntimeException("Error adding item to cart: ${errors.joinToString { it.message }}")
            }
        }
        // The checkout URL is read from the create response. The add response is only checked for
        // errors.
        return cartResponse.cartCreate.cart.checkoutUrl
    }

    override suspend fun getCustomerAccessToken(email: String): String {
        val baseEmail = email.substringBefore("/")

        val accessTokenCall = Storefront.mutation { mutation ->
            mutation.customerAccessTokenCreateWithMultipass(baseEmail) { payload ->
                payload.customerAccessToken { token ->
                    token.accessToken()
                    token.expiresAt()
                }.customerUserErrors { error -> error.code().field().message() }
            }
        }

        val resultV3 = shopifyClient.graphClient().mutate(accessTokenCall)

        // Returns only the token string. The requested expiresAt is not passed back to the caller.
        return resultV3.customerAccessTokenCreateWithMultipass.customerAccessToken.accessToken
    }

    /**
     * Fetches one page of pageSize orders, using reverse(true), after the given cursor. A null
     * cursor starts from the first page of that reversed order.
     */
    override suspend fun loadOrderHistory(
        pageSize: Int,
        accessToken: String,
        cursor: String?,
    ): OrderHistoryResult {

        val orderCall = Storefront.query { root ->
            root.customer(accessToken) { customer ->
                customer.orders({ args -> args.first(pageSize).reverse(true).after(cursor) }) { orders ->
                    orders.edges { orderEdge ->
                        orderEdge.node { order ->
                            order.m().n().h().i().j().k()
                                .p { price -> price.amount().currencyCode() }
                                .successfulFulfillments({ args -> args.first(5) }) { fulfillment ->
                                    fulfillment.trackingCompany()
                                    fulfillment.trackingInfo { tracking ->
                                        tracking.url()
                                        tracking.number()
                                    }
                                }
                                .lineItems({ args -> args.first(25) }) { orderLines ->
                                    orderLines.edges { lineItemEdge ->
                                        lineItemEdge.node { lineItem ->
                                            lineItem.j().i()
                                                .customAttributes { attribute -> attribute.key().value() }
                                                .h { price -> price.amount().currencyCode() }
                                                .g { price -> price.amount().currencyCode() }
                                                .variant { variant ->
                                                    variant.sku()
                                                        .product { product ->
                                                            product.t().p().o()
                                                                .images({ args -> args.first(1) }) { images ->
                                                                    images.edges { imageEdge ->
                                                                        imageEdge.node { image ->
                                                                            image.url { args ->
                                                                                args.transform(
                                                                                    Storefront.ImageTransformInput().apply { setMaxWidth(200) }
                                                                                )
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                        }
                                                        .selectedOptions { option -> option.name().value() }
                                                }
                                        }
                                    }
                                }
                        }
                    }
                    // pageInfo is selected on the orders connection alongside edges, so paging
                    // data arrives in the same response.
                    orders.pageInfo { pageInfo -> pageInfo.hasNextPage().endCursor() }
                }
            }
        }

        val resultV3 = shopifyClient.graphClient().query(orderCall)

        // A missing customer, orders or edges list yields an empty list. The sort reorders orders
        // only within this page.
        val orders = resultV3.customer
            ?.orders
            ?.edges
            ?.map { it.node }
            ?.sortedWith(OrderNumberComparator())
            .orEmpty()

        // Missing page info means no next page and a null endCursor.
        val hasNextPage = resultV3.customer?.orders?.pageInfo?.hasNextPage ?: false
        val endCursor = resultV3.customer?.orders?.pageInfo?.endCursor

        return OrderHistoryResult(
            orders = orders,
            hasNextPage = hasNextPage,
            endCursor = endCursor
        )
    }

    // Selects the variant fields shared by the single and the bulk variant lookups.
    fun Storefront.ProductVariantQuery.selectVariantFields() {
        // As a member extension, this can only be called where this service is the dispatch
        // receiver. Any field added here changes the results of both variant fetches.
        g()
            .sku()
            .metafields(
                listOf(Storefront.HasMetafieldsIdentifier("variant_not_available").apply { setNamespace("pura") })
            ) { metafield -> metafield.f().g() }
            .k { price -> price.amount().currencyCode() }
            .h { price -> price.amount().currencyCode() }
            .image { image ->
                image.withAlias("largeImageURL").url { args ->
                    args.transform(Storefront.ImageTransformInput().apply { setMaxWidth(800) })
                }
                // This second url has no alias and a maximum width of 200. The largeImageURL alias
                // on the first one lets both sizes come back under separate keys.
                image.url { args ->
                    args.transform(Storefront.ImageTransformInput().apply { setMaxWidth(200) })
                }
            }
            .product { product ->
                product.i()
                product.q()
                product.j()
                product.l()
                product.t()
                product.o()
                product.p()
                product.r()
                // Requests five product metafields, all in the "pura" namespace, through one
                // identifier list.
                product.metafields(
                    listOf(
                        Storefront.HasMetafieldsIdentifier("product_score").apply { setNamespace("pura") },
                        Storefront.HasMetafieldsIdentifier("total_reviews").apply { setNamespace("pura") },
                        Storefront.HasMetafieldsIdentifier("scent_notes").apply { setNamespace("pura") },
                        Storefront.HasMetafieldsIdentifier("hide_subscription_option").apply { setNamespace("pura") },
                        Storefront.HasMetafieldsIdentifier("product_not_available").apply { setNamespace("pura") },
                    )
                ) { metafield -> metafield.f().g() }
                // Product images are capped at the first 5 edges.
                product.images({ args -> args.first(5) }) { images ->
                    images.edges { imageEdge ->
                        imageEdge.node { image -> image.h() }
                    }
                }
            }
            .sellingPlanAllocations({ args -> args.first(1) }) { allocations ->
                allocations.edges { allocationEdge ->
                    allocationEdge.node { allocation ->
                        allocation.sellingPlan { plan ->
                            plan.f()
                            plan.g()
                            plan.h { option -> option.f().g() }
                            plan.i { adjustment ->
                                adjustment.f { adjustmentValue ->
                                    adjustmentValue.f { fragment -> fragment.f() }
                                }
                            }
                        }
                        // Price adjustments are read only for the single allocation allowed by
                        // first(1).
                        allocation.priceAdjustments { adjustment ->
                            adjustment.f { price -> price.amount().currencyCode() }
                        }
                    }
                }
            }
    }

    /**
     * compareValues receives o2 before o1, so higher order numbers come first; for example, 1002
     * sorts before 1001. Because compareValues ranks null below any value, orders with a null
     * number, or null orders, sort last.
     */
    private class OrderNumberComparator : Comparator<Storefront.Order> {
        override fun compare(o1: Storefront.Order?, o2: Storefront.Order?): Int =
            compareValues(o2?.orderNumber, o1?.orderNumber)
    }
}
