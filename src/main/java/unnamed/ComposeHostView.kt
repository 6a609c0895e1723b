/*
 * Subclasses the base view and seals both overrides, which only delegate to super.
 */
package unnamed

import android.content.Context

open class ComposeHostView(context: Context) : qcb(context) {
	final override fun n0(owner: hz9) {
		super.n0(owner)
	}

	final override fun o0(viewModelStore: x0i) {
		super.o0(viewModelStore)
	}
}
