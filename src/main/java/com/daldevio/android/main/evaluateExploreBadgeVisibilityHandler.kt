/*
 * Returns the view model's evaluateExploreBadgeVisibility as a bound, no-argument callback.
 */
package com.daldevio.android.main

import com.daldevio.android.main.common.MainViewModel

fun evaluateExploreBadgeVisibilityHandler(viewModel: MainViewModel): () -> Unit {
    return viewModel::evaluateExploreBadgeVisibility
}
