/*
 * Wraps a possibly null value so it can travel through RxJava streams, where nulls are not
 * allowed.
 */
package com.daldevio.base.rx

import java.util.NoSuchElementException

class Optional<T : Any>(private val optional: T?) {

    private val empty: Boolean = optional == null

    /**
     * Throws NoSuchElementException when empty, so check isEmpty() first.
     */
    fun get(): T = optional ?: throw NoSuchElementException("No value present")

    fun isEmpty(): Boolean = empty

    override fun toString(): String = "Value $optional"
}
