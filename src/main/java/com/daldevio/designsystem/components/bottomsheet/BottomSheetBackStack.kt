/*
 * Keeps a stack of sheet items: the visible item lives in a Compose state, and earlier items wait
 * in a list. Push moves the current item into the history, and pop restores the most recent one.
 * Only the current item is observable state.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.LinkedList

/**
 * bottomsheet的scheme 作为stack的item保存，可以会退上一个bottomsheet
 *
 * @property current 当前的item
 * @property history 历史
 */
class BottomSheetBackStack<T>() {
    private val currentState: MutableState<T?> = mutableStateOf(null)
    private val history = LinkedList<T>()

    private fun setCurrent(item: T?) {
        currentState.value = item
    }

    fun clear() {
        history.clear()
        setCurrent(null)
    }

    val current: T?
        get() {
            return currentState.value
        }

    val size: Int
        get() {
            // The current item counts too, so two history entries plus a current item give 3.
            return if (current == null) history.size else history.size + 1
        }

    fun isEmpty(): Boolean = current == null && history.isEmpty()


    /**
     * 回退到上一个bottomsheet
     *
     * @return true的情况下表示成功回退，否则返回上一页
     */
    fun pop(): Boolean {
        if (history.isEmpty()) {
            // With an empty history, pop also clears the current item and returns false.
            setCurrent(null)
            return false
        }
        val item = history.pop()
        setCurrent(item)
        return true
    }

    /** 打开一个新的bottomsheet */
    fun push(item: T) {
        current?.let { history.push(it) }
        setCurrent(item)
    }
}
