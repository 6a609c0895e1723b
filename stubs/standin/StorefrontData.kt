// Stand-in data behind the Shopify buy3 GraphClient stand-in: the storefront's catalogue (the stand-in back end's shop products, standin.server.Shop) and the carts made.
package standin

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Node
import standin.server.Shop
import java.util.UUID

object StorefrontData {
    /** A line of a cart: the variant, how many, the selling plan (null for a one-time buy) and the line's attributes. */
    class CartLine(val variantId: ID, val quantity: Int, val sellingPlanId: ID?, val attributes: Map<String, String>)

    private val carts = HashMap<ID, Storefront.Cart>()
    /** The lines of each cart, in the order the carts were made. */
    private val lines = LinkedHashMap<ID, MutableList<CartLine>>()

    /** The shop's products as the storefront has them: one variant each, subscribable with the shop's 20% plan. */
    fun products(): List<Storefront.Product> = Shop.products().map { shopProduct ->
        val product = Storefront.Product(ID("gid://shopify/Product/${shopProduct.get("productId").asString}"))
            .setTitle(shopProduct.get("title").asString)
            .setVendor(shopProduct.get("brand").asString)
            .setDescription("")
            .setProductType("Fragrance")
            .setAvailableForSale(true)
            .setTotalInventory(100)
        val plan = Storefront.SellingPlan(ID("gid://shopify/SellingPlan/1")).setName("Delivery every month")
            .setPriceAdjustments(listOf(Storefront.SellingPlanPriceAdjustment(Storefront.SellingPlanPercentagePriceAdjustment(20))))
        val variant = Storefront.ProductVariant(ID("gid://shopify/ProductVariant/${shopProduct.get("variantId").asString}"))
            .setSku(shopProduct.get("sku").asString)
            .setAvailableForSale(true)
            .setPrice(Storefront.MoneyV2(Shop.PRICE, "USD"))
            .setImage(Storefront.Image().setUrl(shopProduct.get("largeImgUrl").asString))
            .setProduct(product)
            .setSellingPlanAllocations(Storefront.SellingPlanAllocationConnection().setEdges(listOf(
                Storefront.SellingPlanAllocationEdge().setNode(Storefront.SellingPlanAllocation().setSellingPlan(plan))
            )))
        product.setVariants(Storefront.ProductVariantConnection().setEdges(listOf(Storefront.ProductVariantEdge().setNode(variant))))
    }

    /** products(query:, first:): a product matches when its title contains the term or a variant's SKU is the term (no term: all). */
    fun search(term: String?, first: Int?): List<Storefront.Product> = products().filter { product ->
        term.isNullOrBlank() || product.title.contains(term, ignoreCase = true) ||
            product.variants.edges.any { it.node.sku.equals(term, ignoreCase = true) }
    }.take(first ?: Int.MAX_VALUE)

    /** node(id:): the product or variant with this global id, null when there is none. */
    fun node(id: ID): Node? = products().firstNotNullOfOrNull { product ->
        if (product.id == id) product else product.variants.edges.map { it.node }.firstOrNull { it.id == id }
    }

    private val customerTokens = HashSet<String>()

    /** A customer access token, as a multipass sign-in gets. */
    @Synchronized
    fun issueCustomerToken(): String = UUID.randomUUID().toString().also { customerTokens.add(it) }

    @Synchronized
    fun isCustomerToken(token: String?): Boolean = token in customerTokens

    /** The checkout URL leads nowhere: the checkout stand-in never takes a payment. */
    @Synchronized
    fun createCart(): Storefront.Cart {
        val token = UUID.randomUUID().toString()
        return Storefront.Cart(ID("gid://shopify/Cart/$token"), "https://checkout.invalid/cart/$token").also { carts[it.id] = it; lines[it.id] = ArrayList() }
    }

    @Synchronized
    fun cart(id: ID): Storefront.Cart? = carts[id]

    /** The lines of every cart made, in the order the carts were made. */
    @Synchronized
    fun cartLines(): List<List<CartLine>> = lines.values.map { it.toList() }

    @Synchronized
    fun addLine(cartId: ID, line: CartLine) {
        lines.getValue(cartId).add(line)
    }
}
