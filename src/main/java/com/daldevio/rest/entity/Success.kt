/*
 * Wraps the value of a successful call as a covariant RestResult.
 */
package com.daldevio.rest.entity

class Success<out T>(val value: T) : RestResult<T>()
