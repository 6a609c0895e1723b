/*
 * Wraps a Throwable as a BaseLevelHolder so the error stays reachable.
 */
package unnamed

class ErrorState(val throwable: Throwable): BaseLevelHolder()
