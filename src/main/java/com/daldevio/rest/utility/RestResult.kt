/*
 * Sealed, covariant result type returned by REST response handling, subclassed by Success.
 */
package com.daldevio.rest.utility

sealed class RestResult<out T>
