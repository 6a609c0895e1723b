/*
 * Keeps the signed-in user's product lists in step with a REST product-lists service and holds an
 * in-memory cache of list overviews, grouped by list type. Each operation calls
 * apiProvider.productListsService and turns the reply into Success or Failure with
 * handleRestResponse. On Success it maps the body to domain objects, logs, and folds the change
 * into the cache through updateListInCache or removeListFromCache. On Failure it logs and rethrows
 * the original throwable, leaving the cache unchanged. getProductListsOverview reads the cache
 * first and falls back to the network. The cache map and the hasFetchedAllLists flag are only read
 * or written while cacheMutex is held.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListDetail
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.productlists.asProductListOverview
import com.daldevio.datasources.entity.productlists.createProductListRequest
import com.daldevio.datasources.entity.productlists.toDomain
import com.daldevio.datasources.entity.productlists.updateProductListRequest
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.productlists.ListDetailResponseEntity
import com.daldevio.rest.services.productlists.ProductIdentifiersRequestEntity
import com.daldevio.rest.services.productlists.ProductListResponseEntity
import com.daldevio.rest.services.productlists.RepositionListItemRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber

/**
 * Koin scopes this binding to "userSession", so the cache lives exactly as long as that scope's
 * single instance of the repository.
 */
@Scope(name = "userSession")
@Scoped([ProductListsRepository::class])
class ProductListsRepositoryImpl(
    private val apiProvider: ApiProvider
) : ProductListsRepository, Loggable {
    /**
     * Together with fileName, this supplies the Loggable properties; each Timber call below passes
     * this repository as its first argument.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "ProductListsRepositoryImpl"

    /**
     * Holds one bucket of overviews per list type. Buckets are replaced with new List values,
     * never edited in place, so a map handed out by toMap is not changed by later cache updates.
     */
    private val listsCache = mutableMapOf<ProductListType, List<ProductListOverview>>()
    /**
     * This coroutine Mutex suspends instead of blocking and is not reentrant. Code that already
     * holds it must not call removeListFromCache or updateListInCache, which take the lock
     * themselves.
     */
    private val cacheMutex = Mutex()

    /**
     * Becomes true only after an unfiltered fetch rebuilds the whole cache. It lets a null-type
     * overview request skip the network. Adding an unseen list or removing one resets it, so the
     * next all-types request refetches.
     */
    private var hasFetchedAllLists = false

    /**
     * The caller only knows the id, so every type bucket is filtered. Keys stay even if a bucket
     * becomes empty, and an empty bucket still counts as a cache hit for a typed request.
     */
    private suspend fun removeListFromCache(listId: String) {
        cacheMutex.withLock {
            listsCache.forEach { (type, lists) ->
                listsCache[type] = lists.filter { it.listId != listId }
            }
            hasFetchedAllLists = false
        }
    }

    /**
     * Upserts an overview into the bucket for its own listType, matched by listId. For example,
     * bucket [A, B] with an updated B' becomes [A, B']. A new C makes it [A, B, C] and clears
     * hasFetchedAllLists.
     */
    private suspend fun updateListInCache(updatedListOverview: ProductListOverview) {
        cacheMutex.withLock {
            val listType = updatedListOverview.listType
            // orEmpty covers a type with no bucket yet. The mutable copy keeps the stored List
            // untouched until the new one is assigned below.
            val existing = listsCache[listType].orEmpty().toMutableList()
            val index = existing.indexOfFirst { it.listId == updatedListOverview.listId }
            if (index != -1) {
                existing[index] = updatedListOverview
            } else {
                existing.add(updatedListOverview)
                // The cache now holds a list that no full fetch returned, so it can no longer be
                // trusted as the complete set.
                hasFetchedAllLists = false
            }
            listsCache[listType] = existing
        }
    }

    /**
     * Adds one product to a list and returns the server's updated detail for that list, refreshing
     * that list's cached overview.
     */
    override suspend fun addProductListItem(
        listId: String,
        productIdentifiers: ProductIdentifiers
    ): ProductListDetail {
        // The endpoint takes a list of identifier pairs, so the single product is wrapped in a
        // one-element list.
        val productIdentifiersRequestEntity = listOf(
            ProductIdentifiersRequestEntity(
                productIdentifiers.productId, productIdentifiers.productVariantId
            )
        )
        // The string is a call-type tag passed to handleRestResponse. The resulting Success or
        // Failure drives the when below.
        val result = apiProvider
            .productListsService
            .addProductListItem(listId, productIdentifiersRequestEntity)
            .handleRestResponse("com.daldevio.android.call_type.add_list_item")

        return when (result) {
            is Success -> {
                // A null body becomes an IllegalStateException rather than an empty detail.
                val productListDetailResponse = result.value as ListDetailResponseEntity?
                    ?: throw IllegalStateException("Empty response from add product list item by API")

                val productListDetail = productListDetailResponse.toDomain() ?: throw IllegalStateException("Empty response from add product list item by API")
                Timber.i(this, "Successfully added product to the list", null, "addProductListItem", mapOf(
                    "list_id" to listId,
                    "product_variant_id" to productIdentifiers.productVariantId
                ))
                // The list's cached overview is replaced by one derived from the detail the server
                // returned, not from local guesses.
                val updatedListOverview = productListDetail.asProductListOverview()
                updateListInCache(updatedListOverview)
                productListDetail
            }

            is Failure -> {
                Timber.e(this, "Error adding product list item", result.throwable, "addProductListItem", mapOf(
                        "list_id" to listId,
                        "product_variant_id" to productIdentifiers.productVariantId
                    ))
                // The service's own throwable reaches the caller, and the cache is left as it was.
                throw result.throwable
            }
        }
    }

    /**
     * Creates a list, optionally with initial items, and returns its overview. items may be null,
     * which is logged as 0 items.
     */
    override suspend fun createProductList(
        displayName: String,
        listType: ProductListType,
        items: List<ProductIdentifiers>?
    ): ProductListOverview {
        val request = createProductListRequest(displayName, listType, items)

        return apiProvider
            .productListsService
            .createProductList(request)
            .handleRestResponse("com.daldevio.android.call_type.create_product_list")
            .let { result ->
                when (result) {
                    is Success -> {
                        // A null body or an unconvertible response both end in
                        // IllegalStateException with the same message.
                        val productListResponse = result.value
                            ?: throw IllegalStateException("Empty response from create product list API")

                        val productList = productListResponse.asProductListOverview() ?: throw IllegalStateException("Empty response from create product list API")
                        Timber.i(this, "Successfully created product list", null, "createProductList", mapOf(
                            "list_id" to productList.listId,
                            "list_type" to listType.rawValue,
                            "name" to displayName,
                            "items_count" to (items?.size ?: 0)
                        ))
                        // A newly created list is normally absent from its bucket, so it is
                        // appended and hasFetchedAllLists is reset.
                        updateListInCache(productList)
                        productList
                    }

                    is Failure -> {
                        Timber.e(this, "Error creating product list", result.throwable, "createProductList", mapOf(
                                "list_type" to listType.rawValue,
                                "name" to displayName
                            ))
                        throw result.throwable
                    }
                }
            }
    }

    /**
     * The let returns Unit in the Success branch. The cache entry is dropped only after the server
     * confirms the delete.
     */
    override suspend fun deleteProductList(listId: String) {
        return apiProvider
            .productListsService
            .deleteProductList(listId)
            .handleRestResponse("com.daldevio.android.call_type.delete_product_list")
            .let { result ->
                when (result) {
                    is Success -> {
                        Timber.i(this, "Successfully deleted product list", null, "deleteProductList", mapOf("list_id" to listId))
                        removeListFromCache(listId)
                    }

                    is Failure -> {
                        Timber.e(this, "Error deleting product list", result.throwable, "deleteProductList", mapOf("list_id" to listId))
                        throw result.throwable
                    }
                }
            }
    }

    /**
     * Always asks the network and never reads the cache, but writes the fetched list's overview
     * back into the cache.
     */
    override suspend fun getProductListById(listId: String): ProductListDetail {
        return apiProvider
            .productListsService
            .getProductListById(listId)
            .handleRestResponse("com.daldevio.android.call_type.get_product_list_by_id")
            .let { result ->
                when (result) {
                    is Success -> {
                        val productListDetailResponse = result.value
                            ?: throw IllegalStateException("Empty response from get product list")
                        val productListDetail = productListDetailResponse.toDomain()
                        if (productListDetail != null) {
                            Timber.i(this, "Successfully fetched product list detail from API", null, "getProductListById", mapOf(
                                    "list_id" to listId,
                                    "items_count" to productListDetail.products.size
                                ))

                            val updatedListOverview = productListDetail.asProductListOverview()
                            updateListInCache(updatedListOverview)
                            productListDetail
                        } else {
                            throw IllegalStateException("Empty response from get product list")
                        }
                    }

                    is Failure -> {
                        Timber.e(this, "Error fetching product list detail", result.throwable, "getProductListById", mapOf("list_id" to listId))
                        throw result.throwable
                    }
                }
            }
    }

    /**
     * Cache-first unless forceReload is set. A typed request with a present bucket returns a
     * single-entry map; a null type returns a copy of the whole cache only if hasFetchedAllLists
     * is true; anything else goes to the network. For example, if only one type was fetched, the
     * cache holds one bucket with the flag false, so a null-type call refetches.
     */
    override suspend fun getProductListsOverview(
        listType: ProductListType?,
        forceReload: Boolean
    ): Map<ProductListType, List<ProductListOverview>> {
        if (!forceReload) {
            // The return inside withLock leaves the inline lambda, and withLock still releases the
            // lock on the way out.
            cacheMutex.withLock {
                // An empty cache always misses, even right after a full fetch that found no lists.
                if (listsCache.isNotEmpty()) {
                    val cachedMap = if (listType != null) {
                        listsCache[listType]?.let { mapOf(listType to it) }
                    } else {
                        // toMap hands back a snapshot copy, so the caller is not tied to the live
                        // map.
                        if (hasFetchedAllLists) listsCache.toMap() else null
                    }
                    if (cachedMap != null) {
                        // items_count here is the number of list types in the returned map, not
                        // the number of lists.
                        val listTypeLabel = listType?.rawValue ?: "all"
                        Timber.i(this, "Returning cached product lists", null, "getProductLists", mapOf(
                                "list_type" to listTypeLabel,
                                "items_count" to cachedMap.size
                            ))
                        return cachedMap
                    }
                }
            }
        }

        return apiProvider
            .productListsService
            .getProductLists(listType?.rawValue)
            .handleRestResponse("com.daldevio.android.call_type.get_product_lists")
            .let { result ->
                when (result) {
                    is Success -> {
                        val productListsResponse = result.value
                        // Unlike the other calls, a null body here becomes an empty result instead
                        // of an error.
                        val productLists = productListsResponse?.toDomain() ?: emptyList()
                        val listTypeLabel = listType?.rawValue ?: "all"
                        Timber.i(this, "Successfully fetched product lists from API", null, "getProductLists", mapOf(
                                "list_type" to listTypeLabel,
                                "items_count" to productLists.size
                            ))
                        // The returned map is the value of the withLock block, computed while
                        // holding the lock. For example, three lists, two of type X and one of Y,
                        // give {X: [2 lists], Y: [1 list]}.
                        cacheMutex.withLock {
                            if (listType == null) {
                                val groupedLists = productLists.groupBy { it.listType }
                                // An unfiltered fetch fully replaces the cache, so types the
                                // server no longer reports disappear. Only this path sets
                                // hasFetchedAllLists.
                                listsCache.clear()
                                groupedLists.forEach { (type, lists) ->
                                    listsCache[type] = lists
                                }
                                hasFetchedAllLists = true
                                groupedLists
                            } else {
                                // A typed fetch replaces just that bucket, even with an empty
                                // list, and leaves hasFetchedAllLists unchanged. The returned map
                                // always contains the requested type, unlike the grouped result.
                                listsCache[listType] = productLists
                                mapOf(listType to productLists)
                            }
                        }
                    }

                    is Failure -> {
                        Timber.e(this, "Error fetching product lists", result.throwable, "getProductLists")
                        throw result.throwable
                    }
                }
            }
    }

    /**
     * Sends the product id, the variant id and the item's index to the service, then refreshes the
     * cached overview from the returned detail.
     */
    override suspend fun removeProductListItem(
        listId: String,
        item: ProductDetailItem,
        index: Int
    ): ProductListDetail {
        return apiProvider
            .productListsService
            .removeProductListItem(listId, item.productId, item.variantId, index)
            .handleRestResponse("com.daldevio.android.call_type.remove_product_from_list")
            .let { result ->
                when (result) {
                    is Success -> {
                        val productListDetailResponse = result.value
                            ?: throw IllegalStateException("Empty response from delete product list item by API")

                        val productListDetail = productListDetailResponse.toDomain() ?: throw IllegalStateException("Empty response from delete product list item by API")
                        Timber.i(this, "Successfully removed product from the list", null, "removeProductListItem", mapOf(
                            "list_id" to listId,
                            "product_variant_id" to item.variantId
                        ))
                        val updatedListOverview = productListDetail.asProductListOverview()
                        updateListInCache(updatedListOverview)
                        productListDetail
                    }

                    is Failure -> {
                        Timber.e(this, "Error removing product list item", result.throwable, "removeProductListItem", mapOf(
                                "list_id" to listId,
                                "product_variant_id" to item.variantId
                            ))
                        throw result.throwable
                    }
                }
            }
    }

    override suspend fun repositionProductListItem(
        listId: String,
        item: ProductDetailItem,
        oldIndex: Int,
        newIndex: Int
    ): ProductListDetail {
        // oldIndex is sent as oldPosition and newIndex as newPosition. For example, moving
        // the third item to the top sends newPosition 0 and oldPosition 2.
        val request = RepositionListItemRequestEntity(
            externalProductId = item.productId,
            externalVariantId = item.variantId,
            newPosition = newIndex,
            oldPosition = oldIndex
        )

        // The reply is the whole reordered list, and its overview replaces the cached one just as
        // after an add or remove.
        return apiProvider
            .productListsService
            .repositionProductListItem(listId, request)
            .handleRestResponse("com.daldevio.android.call_type.reposition_product_in_list")
            .let { result ->
                when (result) {
                    is Success -> {
                        val productListDetailResponse = result.value
                            ?: throw IllegalStateException("Empty response from reposition product list item by API")

                        val productListDetail = productListDetailResponse.toDomain() ?: throw IllegalStateException("Empty response from reposition product list item by API")
                        Timber.i(this, "Successfully repositioned product in the list", null, "repositionProductListItem", mapOf(
                            "list_id" to listId,
                            "product_variant_id" to item.variantId,
                            "new_index" to newIndex,
                            "old_index" to oldIndex
                        ))
                        val updatedListOverview = productListDetail.asProductListOverview()
                        updateListInCache(updatedListOverview)
                        productListDetail
                    }

                    is Failure -> {
                        Timber.e(this, "Error repositioning product list item", result.throwable, "repositionProductListItem", mapOf(
                                "list_id" to listId,
                                "product_variant_id" to item.variantId,
                                "new_index" to newIndex,
                                "old_index" to oldIndex
                            ))
                        throw result.throwable
                    }
                }
            }
    }

    /**
     * Either field may be null. updateProductListRequest builds the request from whatever is
     * supplied, and the returned detail refreshes the cache.
     */
    override suspend fun updateProductList(
        listId: String,
        displayName: String?,
        items: List<ProductIdentifiers>?
    ): ProductListDetail {
        val updateRequest = updateProductListRequest(displayName, items)

        return apiProvider
            .productListsService
            .updateProductList(listId, updateRequest)
            .handleRestResponse("com.daldevio.android.call_type.update_product_list")
            .let { result ->
                when (result) {
                    is Success -> {
                        val productListDetailResponse = result.value
                            ?: throw IllegalStateException("Empty response from update product list API")

                        val productListDetail = productListDetailResponse.toDomain()
                        if (productListDetail != null) {
                            // buildMap logs only the fields that were supplied. A rename alone
                            // logs list_id and name, with no items_count.
                            Timber.i(this, "Successfully updated product list", null, "updateProductList", buildMap {
                                    put("list_id", listId)
                                    if (displayName != null) {
                                        put("name", displayName)
                                    }
                                    if (items != null) {
                                        put("items_count", items.size)
                                    }
                                })
                            val updatedListOverview = productListDetail.asProductListOverview()
                            updateListInCache(updatedListOverview)
                            productListDetail
                        } else {
                            throw IllegalStateException("Empty response from update product list API")
                        }
                    }

                    is Failure -> {
                        // The failure log uses the same optional-field map as the success log, so
                        // both entries carry the same keys for the same call.
                        Timber.e(this, "Error updating product list", result.throwable, "updateProductList", buildMap {
                                put("list_id", listId)
                                if (displayName != null) {
                                    put("name", displayName)
                                }
                                if (items != null) {
                                    put("items_count", items.size)
                                }
                            })
                        throw result.throwable
                    }
                }
            }
    }
}
