/*
 * Declares suspending product-list operations. They cover an overview grouped by ProductListType,
 * lookup by id, create, update and delete, and adding, removing and repositioning items. Item
 * edits and updates return a ProductListDetail, while creation returns a ProductListOverview.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType

/**
 * The Repository for product list data
 */
interface ProductListsRepository {

    /**
     * Both parameters have defaults, so a bare call passes a null listType and forceReload false.
     * The result map is keyed by ProductListType.
     */
    suspend fun getProductListsOverview(
        listType: ProductListType? = null,
        forceReload: Boolean = false
    ): Map<ProductListType, List<ProductListOverview>>

    /**
     * Retrieve a ProductList by its [listId]
     */
    suspend fun getProductListById(listId: String): ProductListDetail

    /**
     * Returns the ProductListDetail after the add, so callers need no separate fetch to get the
     * list.
     */
    suspend fun addProductListItem(
        listId: String,
        productIdentifiers: ProductIdentifiers
    ): ProductListDetail

    /**
     * items defaults to null, so a list can be created with only a name and a type.
     */
    suspend fun createProductList(
        displayName: String,
        listType: ProductListType,
        items: List<ProductIdentifiers>? = null
    ): ProductListOverview

    /**
     * displayName and items both default to null, so either can be omitted.
     */
    suspend fun updateProductList(
        listId: String,
        displayName: String? = null,
        items: List<ProductIdentifiers>? = null
    ): ProductListDetail

    suspend fun deleteProductList(listId: String)

    /**
     * Takes both the item and its index in the list.
     */
    suspend fun removeProductListItem(
        listId: String,
        item: ProductDetailItem,
        index: Int
    ): ProductListDetail

    /**
     * Takes the item along with its old and new index, and returns the resulting
     * ProductListDetail.
     */
    suspend fun repositionProductListItem(
        listId: String,
        item: ProductDetailItem,
        oldIndex: Int,
        newIndex: Int
    ): ProductListDetail
}
