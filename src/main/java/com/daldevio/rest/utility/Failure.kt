/*
 * Marks a failed RestResult by holding the Throwable that caused it; T is declared out, so the
 * type is covariant.
 */
package com.daldevio.rest.utility

class Failure<out T>(val throwable: Throwable) : RestResult<T>()
