/*
 * Asks the session-scoped Shopify repository to create a cart from the given products and emits
 * the resulting checkout URL as a single-value flow.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.repositories.ShopifyProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class CreateShopifyCartUseCase(@ScopeId(name = "userSessionId") private val repository: ShopifyProductRepository): FlowUseCase<CreateShopifyCartUseCase.CartRequest, CreateShopifyCartUseCase.CartResponse>() {
    override fun executeUseCase(requestValues: CartRequest?): Flow<CartResponse> = flow {
        withRequestValues(requestValues) {
            // A null result from createCart becomes an empty string, so collectors get a response
            // with an empty URL instead of null.
            emit(CartResponse(repository.createCart(it.products) ?: ""))
        }
    }

    class CartRequest(val products: List<CartProductData>): UseCase.RequestValues
    class CartResponse(val checkoutUrl: String): UseCase.ResponseValues
}
