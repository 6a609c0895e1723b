/*
 * Wraps a use case's response values as a UseCaseEvent.
 */
package com.daldevio.base.utility

class Value<K : UseCase.ResponseValues>(val responseValues: K) : UseCaseEvent<K>()
