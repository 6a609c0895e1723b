/*
 * Sealed root type for call results, extended by Success and Failure.
 */
package com.daldevio.rest.entity

sealed class RestResult<out T>
