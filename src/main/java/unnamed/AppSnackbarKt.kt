/*
 * Draws a snackbar for data. AppSnackbar takes padding, corner shape and colors from AppTheme and
 * the color resources, then hands y0g.c a content lambda that calls AppSnackbarContent, which lays
 * out the message, a gap and a dismiss button. Both functions skip their body when the changed
 * bits allow it and the composer's j() agrees. After its body, AppSnackbar registers
 * AppSnackbarRecompose with the restart scope, so a later restart calls AppSnackbar again with the
 * same data.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

fun AppSnackbar(data: p0g, composer: Composer, changed: Int) {
    var i = changed
    val startRestartGroup = composer.i(-1737908121)
    // Zero in bits 6 of changed means the caller sent no state for data, so V(data) decides: true
    // sets 4 and false sets 2. With changed 0 this gives i of 4 or 2.
    if ((changed and 6) == 0) {
        i = (if (startRestartGroup.V(data)) 4 else 2) or changed
    }
    // Skipping is allowed only when the low two bits equal 2: i of 2 gives 2 and 3 = 2, while i of
    // 4 gives 0, so the body runs.
    if ((i and 3) == 2 && startRestartGroup.j()) {
        startRestartGroup.N()
    } else {
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.S(-1737908121, i, -1, "com.daldevio.designsystem.components.PuraSnackbar (PuraSnackbar.kt:31)")
        }
        val jA = hg2.a(R.color.primary_black, startRestartGroup, 0)
        val jA2 = hg2.a(R.color.white, startRestartGroup, 0)
        val modifierJ = androidx.compose.foundation.layout.f.j(Modifier, AppTheme.dimens(startRestartGroup, 6).horizontalPadding(), AppTheme.dimens(startRestartGroup, 6).verticalPadding())
        val shapeC = m7e.c(AppTheme.dimens(startRestartGroup, 6).cornerRadius())
        val defaultsColor = r0g.a.e(startRestartGroup, r0g.`$stable`)
        // jA fills the first color slot and jA2 fills the next two; the content lambda captures
        // data, so the row shows the same snackbar.
        y0g.c(modifierJ, null, null, false, shapeC, jA, jA2, jA2, defaultsColor, ko2.e(248877484, true, { composer2: Composer, i2: Int -> AppSnackbarContent(data, composer2, i2) }, startRestartGroup, 54), startRestartGroup, 805306368, 14)
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.R()
        }
    }
    // l() returns null when there is no scope to restart; otherwise the registered lambda replays
    // this call with the original changed value.
    val scope = startRestartGroup.l()
    if (scope != null) {
        scope.a { composer2: Composer, i3: Int -> AppSnackbarRecompose(data, changed, composer2, i3) }
    }
}

// Row with the message text, a spacer and the dismiss button
@Suppress("UNCHECKED_CAST")
private fun AppSnackbarContent(data: p0g, composer: Composer, i: Int): Unit {
    if ((i and 3) != 2 || !composer.j()) {
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.S(248877484, i, -1, "com.daldevio.designsystem.components.PuraSnackbar.<anonymous> (PuraSnackbar.kt:46)")
        }
        val modifierH = androidx.compose.foundation.layout.g.h(Modifier, 0.0f, 1, null)
        val modifierM = androidx.compose.foundation.layout.f.m(modifierH, AppTheme.dimens(composer, 6).startPadding(), 0.0f, 0.0f, 0.0f, 14, null)
        val verticalI = Alignment.i()
        val measurePolicyF = x7e.b(o10.a.f(), verticalI, composer, 48)
        val iA = q83.a(composer, 0)
        val compositionLocalMapR = composer.r()
        val modifierE = androidx.compose.ui.f.e(composer, modifierM)
        val companion = e93.P
        val computeNode = companion.a()
        if (composer.k() !is d10<*>) {
            q83.c()
        }
        composer.I()
        if (composer.g()) {
            composer.M(computeNode)
        } else {
            composer.s()
        }
        val composerA = joh.a(composer)
        joh.c(composerA, measurePolicyF, companion.e())
        joh.c(composerA, compositionLocalMapR, companion.g())
        val functionB = companion.b()
        // Runs on the g() pass or when the value stored in the slot differs from iA; it stores iA
        // with t before p applies functionB.
        if (composerA.g() || composerA.D() != iA) {
            composerA.t(iA)
            composerA.p(iA, functionB)
        }
        joh.c(composerA, modifierE, companion.f())
        val message = data.a().getMessage()
        val textStyle = AppTheme.typography(composer, 6).body()
        val jA = hg2.a(R.color.white, composer, 0)
        qvg.a(message, z7e.a(b8e.a, Modifier, 1.0f, false, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, fxg.c(textStyle, jA, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777214, null), composer, 0, 0, 65532)
        i4g.a(androidx.compose.foundation.layout.g.v(Modifier, AppTheme.dimens(composer, 6).horizontalPadding()), composer, 0)
        composer.W(377909552)
        // The dismiss reference is rebuilt only when V(data) reports a change or the slot holds
        // the Composer.a() value, so an unchanged data reuses the stored function object.
        val zV2 = composer.V(data)
        var objD2: Any? = composer.D()
        if (zV2 || objD2 === Composer.a()) {
            objD2 = data::dismiss
            composer.t(objD2)
        }
        composer.Q()
        gl8.a(objD2 as Function0<Unit>, null, false, null, null, SnackbarLambdas.dismissIcon(), composer, 196608, 30)
        composer.w()
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.R()
        }
    } else {
        composer.N()
    }
    return Unit
}

fun AppSnackbarRecompose(data: p0g, changed: Int, composer: Composer, i: Int): Unit {
    // Sets bit 1 of the original changed value before wld.a, so 0 becomes 1; the i argument is not
    // used.
    AppSnackbar(data, composer, wld.a(changed or 1))
    return Unit
}
