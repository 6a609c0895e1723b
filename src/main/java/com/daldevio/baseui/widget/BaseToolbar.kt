package com.daldevio.baseui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.daldevio.base.utility.dpToPx

import com.daldevio.base.R

/**
 * Abstract base toolbar that supports showing either a logo or a title.
 *
 * This class lazily creates its logo [ImageView] and title [TextView], and provides
 * helpers to toggle between them. It is not meant to be instantiated directly.
 *
 * Use [updateViewVisibility] to toggle between the logo and title at runtime.
 *
 * @param context The context used for inflating and creating the view.
 * @param attrs AttributeSet from XML.
 * @param defStyleAttr Default style attribute.
 */
abstract class BaseToolbar(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : Toolbar(context, attrs, defStyleAttr) {

    private fun buildLogoView(context: Context): ImageView = ImageView(context).apply {
        setupLogo(this)
    }

    private fun buildTitleView(): TextView = createTitleView()

    /**
     * Logo and title are built and added to the toolbar only on first access, so an unused one
     * never enters the view tree.
     */
    private val logoLazy = lazy { buildLogoView(context) }

    private val titleLazy = lazy { buildTitleView() }

    /**
     * A title or logo set from XML reaches the base Toolbar before the lazy views exist, so it is
     * moved onto this toolbar's own views here.
     */
    init {
        val initialTitle = super.getTitle()
        val initialLogo = super.getLogo()
        if (!initialTitle.isNullOrEmpty()) {
            super.setTitle(null)
            setTitle(initialTitle)
        }
        if (initialLogo != null) {
            super.setLogo(null)
            setLogo(initialLogo)
        }
    }

    abstract fun createTitleView(): TextView

    private fun logoView() = logoLazy.value

    /**
     * Fixed at 30dp high with width following the aspect ratio, and centred in the toolbar.
     */
    private fun setupLogo(logo: ImageView) {
        with(logo) {
            adjustViewBounds = true
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPx(30),
                Gravity.CENTER
            )
        }
        addView(logo)
    }

    /**
     * Public so subclasses can build the view with their own style and finish it here. It adds the
     * view, so call it once per view.
     */
    fun setupTitle(textView: TextView) {
        textView.typeface = ResourcesCompat.getFont(context, R.font.hkgrotesk_medium)
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.maxWidth = dpToPx(260)
        textView.minWidth = dpToPx(200)
        textView.setSingleLine()
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it twice.
        setTextSizeFromDimen(textView, R.dimen.toolbar_text_size)
        applyWrapLayout(textView)
        textView.setPadding(0, 0, 0, 0)
        addView(textView)
    }

    fun setTextSizeFromDimen(view: TextView, dimenResId: Int) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.context.resources.getDimension(dimenResId))
    }

    fun applyWrapLayout(view: TextView) {
        view.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
    }

    /**
     * Only touches views already created, so toggling never builds the other view.
     */
    fun updateViewVisibility(showLogo: Boolean) {

        if (showLogo) {
            if (logoLazy.isInitialized()) {
                logoView().visibility = View.VISIBLE
            }
            if (titleLazy.isInitialized()) {
                titleView().visibility = View.GONE
            }
        } else {
            if (logoLazy.isInitialized()) {
                logoView().visibility = View.GONE
            }
            if (titleLazy.isInitialized()) {
                titleView().visibility = View.VISIBLE
            }
        }
    }

    fun titleView(): TextView = titleLazy.value

    override fun getLogo(): Drawable? = logoView().drawable

    /**
     * Reading the title creates and adds the title view if it does not exist yet.
     */
    override fun getTitle(): CharSequence? = titleView().text

    @Suppress("SENSELESS_COMPARISON")
    override fun setLogo(resId: Int) {
        if (logoLazy == null) {
            super.setLogo(resId)
            return
        }
        logoView().setImageResource(resId)
        updateViewVisibility(true)
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setLogo(drawable: Drawable?) {
        if (logoLazy == null) {
            super.setLogo(drawable)
            return
        }
        logoView().setImageDrawable(drawable)
        updateViewVisibility(true)
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setTitle(title: CharSequence?) {
        if (titleLazy == null) {
            super.setTitle(title)
            return
        }
        titleView().text = title
        updateViewVisibility(false)
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setTitle(resId: Int) {
        if (titleLazy == null) {
            super.setTitle(resId)
            return
        }
        titleView().text = resources.getString(resId)
        updateViewVisibility(showLogo = false)
    }
}
