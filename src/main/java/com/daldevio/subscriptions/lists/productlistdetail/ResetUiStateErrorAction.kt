package com.daldevio.subscriptions.lists.productlistdetail

/**
 * Wraps the view model's resetUiStateError as a no-argument callback that runs it on each call.
 */
private class ResetUiStateErrorAction(private val p0: ProductListDetailViewModel) : () -> Unit {

    public override fun invoke() {
        this.p0.resetUiStateError()
    }

}
