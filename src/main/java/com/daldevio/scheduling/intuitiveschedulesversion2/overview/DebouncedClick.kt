/*
 * Invoking hands the callback to debouncer.debounce rather than running it, so the debouncer
 * decides whether it runs.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedClick(private val debouncer: ClickDebouncer, private val callback: () -> Unit): () -> Unit {
    override fun invoke() {
        debouncer.debounce(callback)
    }
}
