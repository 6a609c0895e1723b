package com.daldevio.subscriptions.lists.productlistdetail

/**
 * Adapts the view model's resetMenuOpState into a no-argument callback invoked on demand.
 */
private class ResetMenuOpStateAction(private val p0: ProductListDetailViewModel) : () -> Unit {

    public override fun invoke() {
        this.p0.resetMenuOpState()
    }

}
