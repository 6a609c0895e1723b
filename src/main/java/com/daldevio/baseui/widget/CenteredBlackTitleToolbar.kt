package com.daldevio.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.daldevio.base.R

/**
 * A custom toolbar with a centered black title.
 *
 * This toolbar overrides the default title styling and centers it horizontally.
 *
 * @constructor Creates a CenteredBlackTitleToolbar inflated from XML.
 * @param context The context used for inflating and creating the view.
 * @param attrs AttributeSet from XML.
 * @param defStyleAttr Default style attribute.
 */
class CenteredBlackTitleToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseToolbar(context, attrs, defStyleAttr) {

    /**
     * Called lazily by BaseToolbar on first title access. setupTitle applies the shared font, size
     * and centring, and adds the view, so the style here only sets the rest.
     */
    override fun createTitleView(): TextView {
        return TextView(context, null, 0, R.style.TextAppearance_DaldeVio_Title_Toolbar).apply {
            setupTitle(this)
        }
    }
}
