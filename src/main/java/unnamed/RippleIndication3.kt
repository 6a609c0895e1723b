/*
 * Drives a press ripple in two phases: awaitRelease runs the grow-in animations, marks the ripple
 * pressed and waits on finishedSignal, then fades alpha out once finishPress has completed that
 * signal. draw reads the three animated values on each call and fills one circle, sized between
 * initialRadius and a size-derived maximum and placed between the origin and the drawing area's
 * centre.
 */
package unnamed

/**
 * Ripple whose alpha, radius and position are animated and which is drawn as a circle,
 * clipped to the drawing area when [bounded] is set.
 */
class RippleIndication3(
    private var origin: wyb?,
    private val initialRadius: Float,
    private val bounded: Boolean
) {
    /**
     * Filled in by the first draw from the draw size, as are center and, when not supplied,
     * origin, so later size changes do not move them.
     */
    private var maxRadius: Float? = null
    private var center: wyb? = null

    private val alphaAnimatable = jq.b(0f)
    private val radiusAnimatable = jq.b(0f)
    private val positionAnimatable = jq.b(0f)

    private val finishedSignal = al2.a<Unit>(null)

    private var isPressed: Boolean
        get() = pressedState.value
        set(value) {
            pressedState.value = value
        }

    private val pressedState = h2g.j(false)

    private var isHovered: Boolean
        get() = hoveredState.value
        set(value) {
            hoveredState.value = value
        }

    private val hoveredState = h2g.j(false)

    suspend fun awaitRelease() {
        launchAnimations()

        // The ripple has been pressed
        isPressed = true
        finishedSignal.y()

        animateOut()
    }

    fun draw(drawScope: sa6, color: Long) {
        with(drawScope) {
            if (maxRadius == null) {
                maxRadius = n4e.b(this.b())
            }
            if (origin == null) {
                origin = wyb.d(m1())
            }
            if (center == null) {
                val centerPx = zyb.a(kxf.j(drawScope.b()) / 2, kxf.g(drawScope.b()) / 2)
                center = wyb.d(centerPx)
            }

            // Hovered alone pins alpha to 1; once awaitRelease has set isPressed, the animated
            // alpha takes over, so the fade-out shows.
            val alpha = when {
                isHovered && !isPressed -> { 1f }
                else ->  {
                    alphaAnimatable.n()
                }
            }

            val radius = wna.b(initialRadius, maxRadius!!, radiusAnimatable.n())
            // Each axis moves from origin toward center by the same position value, so the ripple
            // drifts to the middle as it grows.
            val x = wna.b(wyb.m(origin!!.v()), wyb.m(center!!.v()), positionAnimatable.n())
            val y = wna.b(wyb.n(origin!!.v()), wyb.n(center!!.v()), positionAnimatable.n())
            val centerPx = zyb.a(x, y)
            // Scales the colour's own alpha by the computed alpha instead of replacing it.
            val colorAlpha = uf2.o(color, alpha * uf2.r(color))
            if (bounded) {
                val canvasWidth = kxf.j(drawScope.b())
                val canvasHeight = kxf.g(drawScope.b())
                val clipPath = hd2.a.b()
                val drawContext = drawScope.c1()
                val size = drawContext.b()
                // Saves the canvas before clipping; the finally block restores it and the previous
                // size even if drawing throws.
                drawContext.e().q()

                try {
                    drawContext.d().b(0f, 0f, canvasWidth, canvasHeight, clipPath)
                    ra6.g(drawScope = drawScope, color = colorAlpha, radius = radius, center = centerPx)
                } finally {
                    drawContext.e().i()
                    drawContext.f(size)
                }
            } else {
                ra6.g(drawScope = drawScope, color = colorAlpha, radius = radius, center = centerPx)
            }
        }
    }

    private suspend fun launchAnimations() {
        ov3.e {
            ji1.d(this) {
                // Alpha rises in 75 ms while radius and position take 225 ms, so the ripple is
                // fully visible before it reaches full size.
                alphaAnimatable.g(1f, lr.l(
                    durationMillis = 75,
                    easing = bf6.e()))
            }

            ji1.d(this) {
                radiusAnimatable.g(1f, lr.l(
                    durationMillis = 225,
                    easing = bf6.d()))
            }

            ji1.d(this) {
                positionAnimatable.g(1f, lr.l(
                    durationMillis = 225,
                    easing = bf6.e()))
            }
        }
    }

    private suspend fun animateOut() {
        ov3.e {
            ji1.d(this) {
                alphaAnimatable.g(0f, lr.l(150,  easing = bf6.e()))
            }
        }
    }

    fun finishPress() {
        isHovered = true
        finishedSignal.Y(Unit)
    }
}
