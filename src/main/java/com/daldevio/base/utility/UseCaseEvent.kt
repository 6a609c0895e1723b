/*
 * Sealed root of the events that the onProgress, onValue and onFail helpers match.
 */
package com.daldevio.base.utility

sealed class UseCaseEvent<K : UseCase.ResponseValues>
