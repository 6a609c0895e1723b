/*
 * Draws a square hue and saturation wheel with a round thumb at the selected color, and lets
 * touches move that thumb. Each size change works out the wheel radius and rebuilds the wheel
 * bitmap, which onDraw then centers. The selected color is kept in the hsv array, whose value part
 * is held at 1. Touches and setSelectedColor both write hsv and swap in a new fill paint for the
 * thumb, while the saved-state methods round-trip hsv through a Bundle.
 */
package com.daldevio.baseui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import unnamed.R

/**
 * Custom view for rendering color picker widget.
 */
class ColorPicker @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Whether touch is disabled for this view.
     */
    private var touchDisabled = false

    private var rotationMatrix: Matrix? = null

    /**
     * The outer radius of the color wheel
     */
    private var outerRadius: Int = 0
    /**
     * The inner radius of the color wheel
     */
    private var ringRadius: Int = 0
    /**
     * The radius of the hue color wheel.
     */
    private var wheelRadius: Int = 0

    // Each Px padding is its percent field applied to the full view width in onSizeChanged.
    private var outerPaddingPx: Int = 0
    private var outerPaddingPercent: Int = 0

    private var topPaddingPx: Int = 0
    private var topPaddingPercent: Int = 0

    private var bottomPaddingPx: Int = 0
    private var bottomPaddingPercent: Int = 0

    private var innerPaddingPx: Int = 0
    // Fixed at 10, so the wheel radius always loses a tenth of the view width.
    private val innerPaddingPercent = 10

    /**
     * The bitmap of the hue color wheel.
     */
    private var wheelBitmap: Bitmap? = null
    /**
     * The paint of the hue color wheel.
     */
    private var wheelPaint: Paint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }

    /**
     * The color wheel thumb stroke paint.
     */
    private var thumbStrokePaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 15f
        setARGB(150, 255, 255, 255)
    }

    /**
     * The color wheel thumb fill paint.
     */
    private var selectedColorPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        strokeWidth = 0f
        setARGB(255, 255, 255, 255)
    }

    /**
     * The rectangle enclosing the color wheel thumb.
     */
    private val thumbBounds = RectF()
    /**
     * The bounds of the color wheel in the view.
     */
    private val wheelBounds = RectF()
    // Holds hue in degrees (0 to 360), saturation (0 to 1) and value; it starts as white, and
    // value is reset to 1 whenever a color is set.
    private var hsv = floatArrayOf(0f, 0f, 1f)

    init {
        if (attrs != null) readAttributes(context, attrs)
    }

    // Lays a white-to-transparent radial gradient over a hue sweep, so saturation falls from full
    // at the rim to zero at the center. It reads wheelRadius, so that must be set before this is
    // called.
    private fun createWheelBitmap(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
        val MAX_10DEG = 13
        val colors = IntArray(MAX_10DEG)
        val hsvBuf = floatArrayOf(0f, 1f, 1f)
        for (i in colors.indices) {
            // The 13 stops are 30 degrees apart and start at hue 180: i = 0 gives (0 + 540) % 360
            // = 180, and i = 1 gives 210. The sweep starts on the positive x axis, so the hue
            // there is 180, which matches the +180 in onTouchEvent.
            hsvBuf[0] = (i * 360 / 12 + (360 + 180)) % 360f
            colors[i] = Color.HSVToColor(hsvBuf)
        }
        // The last stop repeats the first, so the sweep closes without a seam where 360 meets 0.
        colors[colors.size - 1] = colors[0]
        val cx = width / 2f
        val cy = height / 2f
        val sweepShader = SweepGradient(cx, cy, colors, null)
        // -0x1 is opaque white at the center and 0x00FFFFFF is fully transparent white at
        // wheelRadius.
        val radialShader = RadialGradient(cx, cy,
                wheelRadius.toFloat(), -0x1, 0x00FFFFFF,
                Shader.TileMode.CLAMP)
        val composedShader = ComposeShader(sweepShader, radialShader,
                PorterDuff.Mode.SRC_OVER)

        wheelPaint.shader = composedShader

        Canvas(bitmap).drawCircle(cx, cy, wheelRadius.toFloat(), wheelPaint)

        return bitmap
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        // Runs from init only when attrs is non-null, and a missing selectedColor falls back to
        // white. Setting touchDisabled here leaves isEnabled, isClickable and isFocusable
        // untouched, unlike setIsTouchDisabled.
        val taHSL = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker)
        touchDisabled = taHSL.getBoolean(R.styleable.ColorPicker_isTouchDisabled, false)
        setSelectedColor(taHSL.getInt(R.styleable.ColorPicker_selectedColor, Color.WHITE))
        taHSL.recycle()
    }

    // These pull one 8-bit channel out of a packed ARGB int; e.g. 0xFF336699 gives red 0x33, green
    // 0x66 and blue 0x99.
    private fun blue(color: Int): Int {
        return color and 0x00000ff
    }

    private fun green(color: Int): Int {
        return (color and (0x00000ff shl 8)) shr 8
    }

    private fun red(color: Int): Int {
        return (color and (0x00000ff shl 16)) shr 16
    }

    // Always fully opaque, with value taken from hsv, which setSelectedColor pins to 1.
    val selectedColor: Int
        get() = Color.HSVToColor(hsv)

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2
        val cy = height / 2

        // The bitmap is centered by offsetting its corner by wheelRadius. wheelBitmap is only
        // created in onSizeChanged, so drawing relies on a size change having come first.
        if (this.visibility == View.VISIBLE) {
            canvas.drawBitmap(wheelBitmap!!,
                    (cx - wheelRadius).toFloat(), (cy - wheelRadius).toFloat(), null)
        }

        // The thumb position undoes the touch mapping, since the hue is the touch angle plus 180,
        // hence the negated cos and sin. E.g. hue 180, saturation 0.5 and wheelRadius 160 put the
        // thumb 80 px right of center.
        val rad = Math.toRadians(hsv[0].toDouble())
        val thumbX = (-cos(rad) * hsv[1] * wheelRadius).toInt() + cx
        val thumbY = (-sin(rad) * hsv[1] * wheelRadius).toInt() + cy
        // The thumb diameter is 40% of the wheel radius, e.g. 64 px for a radius of 160.
        val thumbHalfSize = wheelRadius * 0.4f / 2
        thumbBounds.set(thumbX - thumbHalfSize, thumbY - thumbHalfSize,
                thumbX + thumbHalfSize, thumbY + thumbHalfSize)

        // The stroke is drawn first and the fill over it. Half of the 15 px stroke lies outside
        // the oval, leaving a translucent white ring around the color.
        canvas.drawOval(thumbBounds, thumbStrokePaint)
        canvas.drawOval(thumbBounds, selectedColorPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Try for a width based on our minimum
        val w = min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec))
        // Forces a square using the smaller offered size, so onSizeChanged gets equal w and h and
        // the wheel fits both axes.
        val h = w

        setMeasuredDimension(w, h)
    }

    /**
     * Allows to restore a previously selected color.
     *
     * @param state - Bundle containing the last color saved.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        // Only a Bundle is unpacked, and the "color" and "super" keys must match those written in
        // onSaveInstanceState.
        if (state is Bundle) {
            val bundle = state
            hsv = bundle.getFloatArray("color")!!
            // Sets the thumb fill from the restored hsv so it shows the saved color.
            selectedColorPaint.color = selectedColor
            // Uses the typed getParcelable on API 33 and later, and the older untyped call below
            // that.
            super.onRestoreInstanceState(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    bundle.getParcelable("super", Parcelable::class.java)
                else
                    bundle.getParcelable<Parcelable>("super"))
        } else
            super.onRestoreInstanceState(state)
    }

    /**
     * Saves color state for instance.
     *
     * @return saved instance
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putFloatArray("color", hsv)
        bundle.putParcelable("super", super.onSaveInstanceState())
        return bundle
    }

    /**
     * Call when view changes size.
     *
     * @param w - view width
     * @param h - view height
     * @param oldw - old view width
     * @param oldh - old view height
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Worked example for w = 400: innerPaddingPx = 10 * 400 / 100 = 40. With the other percent
        // fields at 0, outerRadius = 200 - 40 = 160, ringRadius and wheelRadius are also 160, and
        // the bitmap is 320 by 320.
        val center_x = w / 2
        val center_y = h / 2

        // Every padding is a percentage of the full width, not of a radius.
        val outerRadiusPx = w
        outerPaddingPx = outerPaddingPercent * outerRadiusPx / 100
        innerPaddingPx = innerPaddingPercent * outerRadiusPx / 100
        topPaddingPx = topPaddingPercent * outerRadiusPx / 100
        bottomPaddingPx = bottomPaddingPercent * outerRadiusPx / 100

        // Calculation for radius
        outerRadius = (w / 2) - innerPaddingPx - topPaddingPx
        ringRadius = outerRadius - bottomPaddingPx
        wheelRadius = ringRadius - outerPaddingPx

        // left, top, right, bottom
        wheelBounds.set(
            (center_x - ringRadius).toFloat(), (center_y - ringRadius).toFloat(),
            (center_x + ringRadius).toFloat(), (center_y + ringRadius).toFloat()
        )
        // Rebuilt on every size change after wheelRadius is updated, because createWheelBitmap
        // draws with the new radius.
        wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2)

        val m = Matrix()
        m.preRotate(270F, w / 2f, h / 2f)
        rotationMatrix = m
    }

    /**
     * Calculates color on touch event.
     *
     * @param event - touch event
     * @return true if event was handled
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch disabled the event is not consumed. Otherwise every event is consumed,
        // including touches outside the wheel and other actions.
        if (!touchDisabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    val x = event.x
                    val y = event.y

                    val cx = (x - this.width / 2).toDouble()
                    val cy = (y - this.height / 2).toDouble()
                    val d = sqrt(cx * cx + cy * cy)

                    // Touches beyond wheelRadius leave the color unchanged. atan2 gives -180 to
                    // 180 degrees, so adding 180 yields a hue from 0 to 360; e.g. a touch straight
                    // right of center gives atan2 = 0 and hue 180. Saturation is distance over
                    // radius, clamped to 0..1.
                    if (d <= wheelRadius) {
                        hsv[0] = (Math.toDegrees(atan2(cy, cx)) + 180).toFloat()
                        hsv[1] = max(0f, min(1f, (d / wheelRadius).toFloat()))
                        invalidate()

                        // A new opaque paint with the picked color replaces the thumb fill.
                        // invalidate only schedules the draw, so this paint is in place when
                        // onDraw runs.
                        val paint = Paint()
                        paint.style = Paint.Style.FILL
                        paint.strokeWidth = 0f
                        val color = selectedColor;
                        paint.setARGB(255, red(color), green(color), blue(color))
                        selectedColorPaint = paint
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Allows to disable/enable view.
     *
     * @param isTouchDisabled - if true, view will not be responsive for touch
     */
    fun setIsTouchDisabled(isTouchDisabled: Boolean) {
        // Besides touchDisabled, this copies the state into the enabled, clickable and focusable
        // flags.
        this.touchDisabled = isTouchDisabled
        isEnabled = !touchDisabled
        isClickable = !touchDisabled
        isFocusable = !touchDisabled
    }

    /**
     * Allows to set selected color.
     *
     * @param value - color value
     */
    fun setSelectedColor(value: Int) {

        // Brightness is dropped because hsv[2] is forced to 1. E.g. 0xFF800000 comes back as
        // 0xFFFF0000, so selectedColor can differ from value.
        Color.colorToHSV(value, hsv)
        hsv[2] = 1f

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        paint.setARGB(255, red(selectedColor), green(selectedColor), blue(selectedColor))
        selectedColorPaint = paint
        invalidate()
    }
}
