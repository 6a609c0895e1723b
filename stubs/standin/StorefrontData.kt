// Stand-in data behind the Shopify buy3 GraphClient stand-in: what queries answer (set by a test; empty by default) and the carts made.
package standin

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import java.util.UUID

object StorefrontData {
    /** Every query answers with this root: no products, nodes or customer unless a test sets them. */
    @Volatile
    var queryRoot: Storefront.QueryRoot = Storefront.QueryRoot()

    private val carts = HashMap<ID, Storefront.Cart>()

    /** The checkout URL leads nowhere: the checkout stand-in never takes a payment. */
    @Synchronized
    fun createCart(): Storefront.Cart {
        val token = UUID.randomUUID().toString()
        return Storefront.Cart(ID("gid://shopify/Cart/$token"), "https://checkout.invalid/cart/$token").also { carts[it.id] = it }
    }

    @Synchronized
    fun cart(id: ID): Storefront.Cart? = carts[id]
}
