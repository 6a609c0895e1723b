/*
 * Moves one item of a product list from an old position to a new one through the repository, and
 * returns the updated list detail as a flow. The request value class carries the list id, the item
 * and both positions. executeUseCase builds a cold flow that passes those fields to the repository
 * and emits the returned detail inside the response value class.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.repositories.ProductListsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin builds a new instance for each injection, and the repository comes from the scope
 * identified as userSessionId.
 */
@Factory
class RepositionProductListItemUseCase(
    @ScopeId(name = "userSessionId") private val repository: ProductListsRepository
) : FlowUseCase<RepositionProductListItemUseCase.RepositionRequestValues,
        RepositionProductListItemUseCase.RepositionResponseValues>() {
    data class RepositionResponseValues(
        val productListDetail: ProductListDetail
    ) : UseCase.ResponseValues {
        /**
         * Overrides the generated toString so that logs show the label ResponseValue instead of
         * the class name.
         */
        override fun toString(): String = "ResponseValue(productListDetail=$productListDetail)"
    }

    data class RepositionRequestValues(
        val listId: String,
        val item: ProductDetailItem,
        val oldPosition: Int,
        val newPosition: Int
    ) : UseCase.RequestValues {
        override fun toString(): String =
            "RequestValues(listId=$listId, item=$item, oldPosition=$oldPosition, newPosition=$newPosition)"
    }

    /**
     * Nothing reaches the repository until the returned flow is collected, and each collection
     * repeats the call.
     */
    override fun executeUseCase(requestValues: RepositionRequestValues?): Flow<RepositionResponseValues> {
        return flow {
            // Inside the block, `it` is the request handed over by withRequestValues, and at most
            // one response is emitted per run.
            withRequestValues(requestValues) {
                emit(
                    RepositionResponseValues(
                        repository.repositionProductListItem(
                            it.listId, it.item, it.oldPosition, it.newPosition
                        )
                    )
                )
            }
        }
    }

}
