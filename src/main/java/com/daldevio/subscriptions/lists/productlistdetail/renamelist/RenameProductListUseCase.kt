/*
 * Renames a product list through the repository and emits the updated list detail as a single flow
 * value. executeUseCase takes a RenameRequest, runs the update inside the flow, and wraps the
 * result in a RenameResponse.
 */
package com.daldevio.subscriptions.lists.productlistdetail.renamelist

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.repositories.ProductListsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class RenameProductListUseCase(
    @ScopeId(name = "userSessionId")
    private val repository: ProductListsRepository
) : FlowUseCase<RenameProductListUseCase.RenameRequest, RenameProductListUseCase.RenameResponse>() {

    class RenameRequest(
        val listId: String,
        val newName: String
    ): UseCase.RequestValues

    class RenameResponse(val updatedList: ProductListDetail): UseCase.ResponseValues

    override fun executeUseCase(
        requestValues: RenameRequest?,
    ): Flow<RenameResponse> = flow {
        withRequestValues(requestValues) { request ->
            val response = repository.updateProductList(request.listId, request.newName)
            emit(RenameResponse(response))
        }
    }
}
