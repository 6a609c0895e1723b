/*
 * Successful RestResult holding the response value, which is nullable when built by
 * handleRestResponseWith.
 */
package com.daldevio.rest.utility

class Success<T>(val value: T) : RestResult<T>()
