/*
 * Creates a named product list through the repository and emits the resulting overview from a
 * flow. executeUseCase wraps the repository call in a cold flow builder, so nothing is created
 * until the flow is collected.
 */
package com.daldevio.subscriptions.lists.createlist

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin creates a new instance on each injection, and the repository is resolved under the scope id
 * named userSessionId.
 */
@Factory
class CreateProductListUseCase(
    @ScopeId(name = "userSessionId")
    private val repository: ProductListsRepository
) : FlowUseCase<CreateProductListUseCase.CreateListRequestValues, CreateProductListUseCase.CreateListResponseValues>() {
    override fun executeUseCase(requestValues: CreateListRequestValues?): Flow<CreateListResponseValues> {
        return flow {
            withRequestValues(requestValues) {
                // Lists made here are always typed CUSTOM, and the caller only chooses the name.
                val list = repository.createProductList(it.listName, ProductListType.CUSTOM)
                emit(
                    CreateListResponseValues(
                        list
                    )
                )
            }
        }
    }

    /**
     * The name goes to the repository unchanged, and this class does not check for blank or
     * duplicate names.
     */
    class CreateListRequestValues(val listName: String) : UseCase.RequestValues
    class CreateListResponseValues(val productList: ProductListOverview) : UseCase.ResponseValues
}
