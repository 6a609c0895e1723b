/*
 * Carries the throwable of a failed call as a RestResult variant.
 */
package com.daldevio.rest.entity

class Failure<T : Any>(val throwable: Throwable) : RestResult<T>()
