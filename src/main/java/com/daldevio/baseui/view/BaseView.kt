/*
 * Contract for a screen that hands out its extras Bundle and can close itself.
 */
package com.daldevio.baseui.view

import android.os.Bundle

interface BaseView {
    fun getExtras(): Bundle
    fun finish()
}
