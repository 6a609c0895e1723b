package unnamed

import com.daldevio.designsystem.components.DiffuserType

/**
 * Tells from a Shopify product's categories (ShopifyMapper turns its tags into "Home", "Car", "Sample" ...)
 * which kind of diffuser the product is for; null when the categories name neither.
 */
object DiffuserTypeResolver {
    fun resolve(tags: List<String>): DiffuserType? = when {
        tags.any { it.equals("Car", ignoreCase = true) } -> DiffuserType.CAR
        tags.any { it.equals("Home", ignoreCase = true) } -> DiffuserType.HOME
        else -> null
    }
}
