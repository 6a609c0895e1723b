/*
 * Supplies the title view for BaseToolbar, using the caps toolbar title style and passing it
 * through setupTitle.
 */
package com.daldevio.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import unnamed.R

class CenteredCapsTitleToolbar
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseToolbar(context, attrs, defStyleAttr) {

    override fun createTitleView(): TextView {
        return TextView(context, null, 0, R.style.TextAppearance_DaldeVio_Title_Toolbar_Caps)
            .apply {
                setupTitle(this)
                // All-caps is set after setupTitle runs.
                isAllCaps = true
            }
    }
}
