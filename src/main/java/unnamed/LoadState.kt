/*
 * Three states of a load: in progress, succeeded or failed.
 */
package unnamed

internal enum class LoadState {
    LOADING,
    SUCCESS,
    FAILED;
}
