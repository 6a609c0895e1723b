/*
 * Declares one suspending account request whose response body type is Unit.
 */
package unnamed

interface AccountApi {
    @ApiEndpoint("v2/account")
    suspend fun fetchAccount(): ApiResponse<Unit>
}
