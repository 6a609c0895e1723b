/*
 * Declares the REST calls for the user's product lists as suspend functions that return the raw
 * Retrofit Response, so callers check status and body themselves. The collection can be fetched
 * and added to. A single list can be fetched, partly updated and deleted, and its items can be
 * added, removed and moved. The update call and all three item calls answer with the list's full
 * detail, while delete answers with no body.
 */
package unnamed

import com.daldevio.rest.services.productlists.CreateProductListRequestEntity
import com.daldevio.rest.services.productlists.ListDetailResponseEntity
import com.daldevio.rest.services.productlists.ProductIdentifiersRequestEntity
import com.daldevio.rest.services.productlists.ProductListResponseEntity
import com.daldevio.rest.services.productlists.RepositionListItemRequestEntity
import com.daldevio.rest.services.productlists.UpdateProductListRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the user's product lists. The paths contain v3/users/lists, so
 * HeaderRequestInterceptor signs them with the Cognito access token.
 */
interface ProductListsService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null listType sends no
     * filter.
     */
    @GET("v3/users/lists")
    suspend fun getProductLists(@Query("listType") listType: String?): Response<List<ProductListResponseEntity>>

    @POST("v3/users/lists")
    suspend fun createProductList(@Body requestEntity: CreateProductListRequestEntity): Response<ProductListResponseEntity>

    @GET("v3/users/lists/{listId}")
    suspend fun getProductListById(@Path("listId") listId: String): Response<ListDetailResponseEntity>

    @PATCH("v3/users/lists/{listId}")
    suspend fun updateProductList(
        @Path("listId") listId: String,
        @Body requestEntity: UpdateProductListRequestEntity
    ): Response<ListDetailResponseEntity>

    @DELETE("v3/users/lists/{listId}")
    suspend fun deleteProductList(@Path("listId") listId: String): Response<Unit>

    /**
     * The body is a list of identifiers, so several products can be added in one request.
     */
    @POST("v3/users/lists/{listId}/items")
    suspend fun addProductListItem(
        @Path("listId") listId: String,
        @Body requestEntity: List<ProductIdentifiersRequestEntity>
    ): Response<ListDetailResponseEntity>

    /**
     * A DELETE here carries no body, so the item is named entirely by query parameters: product
     * id, variant id and its position.
     */
    @DELETE("v3/users/lists/{listId}/items")
    suspend fun removeProductListItem(
        @Path("listId") listId: String,
        @Query("externalProductId") productId: String,
        @Query("externalVariantId") variantId: String,
        @Query("position") index: Int
    ): Response<ListDetailResponseEntity>

    /**
     * The list id is in the path, and the move itself travels in the request body.
     */
    @PUT("v3/users/lists/{listId}/items/position")
    suspend fun repositionProductListItem(
        @Path("listId") listId: String,
        @Body requestEntity: RepositionListItemRequestEntity
    ): Response<ListDetailResponseEntity>
}
