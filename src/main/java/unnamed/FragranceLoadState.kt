/*
 * Loading outcomes: coded error, failure before fragrances load, empty result, or loading.
 */
package unnamed

sealed interface FragranceLoadState {
    data class Error(
        val error: Throwable,
        val errorCode: Int
    ) : FragranceLoadState
    data class FragrancesNotLoaded(
        val error: Throwable
    ) : FragranceLoadState
    object Empty : FragranceLoadState
    object Loading : FragranceLoadState
}
