/*
 * Four states of an asynchronous load: idle, loading, success with its data source, or failure.
 */
package unnamed

sealed class AsyncResult {
    data object None : AsyncResult()
    data object Loading : AsyncResult()
    data class Success(val data: Any?, val dataSource: DataSource) : AsyncResult()
    data class Failure(val data: Any?, val reason: Throwable?) : AsyncResult()
}
