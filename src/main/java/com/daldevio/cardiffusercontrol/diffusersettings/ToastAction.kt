/*
 * Action that shows the stored message as a short toast in the given context each time it is
 * invoked.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import android.content.Context
import android.widget.Toast

private class ToastAction(val context: Context, val message: String) : Function0<Unit> {
    override fun invoke() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show()
    }
}
