/*
 * Builds visibility thresholds from two base constants, 0.1 and 0.5: a map from nine vuh keys to
 * per-type thresholds, and VisibilityThreshold extension properties returning matching values for
 * each type.
 */
package unnamed

private const val DpVisibilityThreshold = 0.1f

private const val PxVisibilityThreshold = 0.5f

private val DefaultRect = fmd(
    PxVisibilityThreshold,
    PxVisibilityThreshold,
    PxVisibilityThreshold,
    PxVisibilityThreshold,
)

/**
 * Thresholds are 1 for Int, p19 and g19, 0.01 for Float, 0.5 for fmd, kxf and wyb, and 0.1 for t86
 * and w86.
 */
val converters = mapOf(
    vuh.j(Int) to 1f,
    vuh.e(p19.b) to 1f,
    vuh.d(g19.b) to 1f,
    vuh.i(Float) to 0.01f,
    vuh.g(fmd.e) to PxVisibilityThreshold,
    vuh.h(kxf.b) to PxVisibilityThreshold,
    vuh.f(wyb.b) to PxVisibilityThreshold,
    vuh.b(t86.b) to DpVisibilityThreshold,
    vuh.c(w86.b) to DpVisibilityThreshold,
)

val t86.a.VisibilityThreshold: Float get() = t86.l(DpVisibilityThreshold)
val Int.Companion.VisibilityThreshold: Int get() = 1
val g19.a.VisibilityThreshold: Long get() = h19.a(1, 1)
val p19.a.VisibilityThreshold: Long get() = q19.a(1, 1)
val wyb.a.VisibilityThreshold: Long get() = zyb.a(PxVisibilityThreshold, PxVisibilityThreshold)
val kxf.a.VisibilityThreshold: Long get() = qxf.a(PxVisibilityThreshold, PxVisibilityThreshold)
val fmd.a.VisibilityThreshold: fmd get() = DefaultRect
