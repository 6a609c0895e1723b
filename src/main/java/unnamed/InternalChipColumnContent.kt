/*
 * Builds one padded box node in the composition and runs the given chip content inside it. invoke
 * reads horizontal and vertical padding from the theme dimens. It passes them with the measure
 * policy to the composer. Through an Updater it writes the policy, the local map, the key hash and
 * the modifier. It then calls content before composer.w(). All of this runs inside the same (i and
 * 3) bypass check as the other lambdas.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.b
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class InternalChipColumnContent(
    private val content: Function2<Composer, Int, Unit>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        i: Int,
    ) {
        if ((i and 3) != 2 || !composer.j()) {
            if (b.J()) {
                b.S(+563134109, i, -1, "com.example.android.settings.referfriend.referrals.InternalTextFieldWithChips.<anonymous>.<anonymous> (ReferralsScreen.kt:498)")
            }
            val stable = AppTheme.`$stable`
            // Top and bottom both take paddingVertical, so the box gets the same padding above and
            // below.
            val topPadding = AppTheme.dimens(composer, stable).paddingVertical()
            val bottomPadding = AppTheme.dimens(composer, stable).paddingVertical()
            val modifier = androidx.compose.foundation.layout.f.l(Modifier, AppTheme.dimens(composer, stable).paddingHorizontal(), topPadding, AppTheme.dimens(composer, stable).paddingHorizontal(), bottomPadding)
            val measurePolicy = BoxComposable.measurePolicy(Alignment.Companion.o(), false)
            val compositeKeyHash = q83.a(composer, 0)
            val localMap = composer.r()
            val materializedModifier = androidx.compose.ui.f.e(composer, modifier)
            val nodeCompanion = ComposeUiNode.Companion
            val factory = nodeCompanion.factory()
            if (composer.k() !is ApplyNode<*>) {
                q83.c()
            }
            composer.I()
            if (composer.g()) {
                composer.M(factory)
            } else {
                composer.s()
            }
            val updater = Updater.wrap(composer)
            Updater.set(updater, measurePolicy, nodeCompanion.setMeasurePolicy())
            Updater.set(updater, localMap, nodeCompanion.setLocalMap())
            val setCompositeKeyHash = nodeCompanion.setCompositeKeyHash()
            // The key hash is written when updater.g() is true or when updater.D() differs from
            // the hash computed above; a hash that equals the stored one skips both calls.
            if (updater.g() || updater.D() != compositeKeyHash) {
                updater.t(compositeKeyHash)
                updater.p(compositeKeyHash, setCompositeKeyHash)
            }
            Updater.set(updater, materializedModifier, nodeCompanion.setModifier())
            val columnScope = androidx.compose.foundation.layout.c
            // Content gets 0 as its int, and 0 and 3 = 0, so a content that uses the same bypass
            // check always runs its body.
            content(composer, 0)
            composer.w()
            if (b.J()) {
                b.R()
            }
        } else {
            composer.N()
        }
    }
}
