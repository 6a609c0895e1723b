/*
 * Shows an image scaled to fill its padded area through a matrix, cropping whatever overflows, and
 * recomputes that matrix whenever the frame or layout changes. The crop direction comes from an
 * XML attribute read once at construction.
 */
package com.daldevio.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.daldevio.base.R

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Read from the direction attribute; only the value 1 changes the matrix, and any other value
     * keeps the top alignment.
     */
    private var direction: Int = 0

    init {
        // The image matrix only takes effect in MATRIX scale type.
        scaleType = ImageView.ScaleType.MATRIX
        attrs?.let { readAttributes(context, it) }
    }

    fun readAttributes(context: Context, attrs: AttributeSet) {
        context
            .obtainStyledAttributes(attrs, R.styleable.CropImageView)
            .apply {
                direction = getInt(R.styleable.CropImageView_direction, 0)
                recycle()
            }
    }

    // Scales the drawable to cover the view and centers it horizontally;
    // direction 1 aligns it to the bottom instead of the top.
    fun updateImageMatrix() {
        val d = drawable ?: return

        val matrix = imageMatrix
        val viewWidth = width - paddingStart - paddingEnd
        val viewHeight = height - paddingTop - paddingBottom

        val dWidth = d.intrinsicWidth
        val dHeight = d.intrinsicHeight

        // Comparing cross products avoids dividing aspect ratios. A 200x100 drawable in a 100x100
        // view gives 20000 > 10000, so it is scaled to the view's height (scale 1.0) and overflows
        // in width.
        val viewDiff = dWidth * viewHeight
        val dDiff = dHeight * viewWidth

        val scale =
            if (viewDiff > dDiff)
                viewHeight.toFloat() / dHeight.toFloat()
            else
                viewWidth.toFloat() / dWidth.toFloat()

        matrix.setScale(scale, scale)
        val dScaleWidth = dWidth * scale

        // In the example above, dScaleWidth is 200, so the drawable shifts left by 50 to center
        // it.
        if (dScaleWidth > viewWidth)
            matrix.postTranslate(-((dScaleWidth - viewWidth) / 2), 0f)

        when (direction) {
            1 -> {
                val dScaleHeight = dHeight * scale
                matrix.postTranslate(0f, (viewHeight - dScaleHeight))
            }
        }

        imageMatrix = matrix
    }

    /**
     * This runs before super.setFrame, so width and height still hold the old size here; onLayout
     * below repeats the work with the new size.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        updateImageMatrix()
        return super.setFrame(l, t, r, b)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateImageMatrix()
    }
}
