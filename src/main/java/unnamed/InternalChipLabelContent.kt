/*
 * Draws a chip's label as text, using the theme's body style with a modified text color and the
 * theme's horizontal padding. Like the other lambdas, it runs this only when the (i and 3) bypass
 * check allows it.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.b
import androidx.compose.ui.Modifier

class InternalChipLabelContent(
    private val label: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        i: Int,
    ) {
        if ((i and 3) != 2 || !composer.j()) {
            if (b.J()) {
                b.S(-1754076913, i, -1, "com.example.android.settings.referfriend.referrals.InternalTextFieldWithChips.<anonymous>.<anonymous> (ReferralsScreen.kt:513)")
            }
            val stable = AppTheme.`$stable`
            // Keeps the theme body style but sets its color to the theme text color, passed
            // through ColorUtils.copy with 0.35f.
            val textStyle = TextStyle.copy(
                AppTheme.typography(composer, stable).bodyStyle(),
                ColorUtils.copy(AppTheme.colors(composer, stable).textColor(), 0.35f, 0.0f, 0.0f, 0.0f, 14, null),
                0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null,
                null, 0, 0, null, 16777214, null
            )
            val modifier = androidx.compose.foundation.layout.f.k(Modifier, AppTheme.dimens(composer, stable).paddingHorizontal(), 0.0f, 2, null)
            // The label string is shown as given, with the padding modifier and the style built
            // above.
            TextFieldComposables.text(label, modifier, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle, composer, 0, 0, 65532)
            if (b.J()) {
                b.R()
            }
        } else {
            composer.N()
        }
    }
}
