package com.daldevio.devicecontrol.cart

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.usersession.UserSessionScope
import com.shopify.graphql.support.ID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.StorefrontData
import standin.signUpAndClaimOfficeDiffuser
import unnamed.R

/**
 * Buying a fragrance: the control screen's cart sheet (as CartSheetContent hosts it, with the product the detail sheet
 * passes) loads the product by its SKU and checks out a storefront cart holding it; the checkout takes no payment.
 */
@RunWith(StartRunner::class)
class CartCheckoutJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun checkoutMakesACartWithTheProduct() {
        signUpAndClaimOfficeDiffuser("shop-cart")
        val citrus = runBlocking {
            UserSessionScope.getOrCreateScope().get<ShopifyProductRepository>().fetchProductDataByIds(listOf("8002"), ShopifyContext.SHOPPING, false)
        }.single()
        var completed = false
        val activity = ComposeScreen.host {
            CartBottomSheet(
                currentFragranceName = "Citrus Grove", recommendedFragrances = emptyList(), productData = citrus,
                productPurchaseOption = ProductPurchaseOption.SUBSCRIPTION, onCheckoutCompleted = { completed = true },
                onRecommendedFragrancesClick = { _, _ -> }, onHideBottomSheet = {}, parentViewName = DEFAULT_CART_SCREEN_NAME,
                diffuserType = DiffuserType.HOME,
            )
        }
        ComposeScreen.tap(activity, activity.getString(R.string.cart_checkout_button, "$19.20"))
        val line = StorefrontData.cartLines().single().single()
        assertEquals(listOf(ID("gid://shopify/ProductVariant/8002"), 1, ID("gid://shopify/SellingPlan/1"), mapOf("view_name" to DEFAULT_CART_SCREEN_NAME)),
            listOf(line.variantId, line.quantity, line.sellingPlanId, line.attributes))
        // The checkout sheet answered cancelled: nothing completed, the cart is shown to check out again.
        assertFalse(completed)
        assertTrue(activity.getString(R.string.cart_checkout_button, "$19.20") in ComposeScreen.texts(activity))
    }
}
