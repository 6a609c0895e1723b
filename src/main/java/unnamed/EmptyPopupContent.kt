/*
 * Supplies composable content that emits nothing beyond the optional trace calls.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.b

object EmptyPopupContent : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        i: Int,
    ) {
        // The body is skipped only when the low two bits of i equal 2 and composer.j() is true;
        // for example, i = 6 gives 6 and 3 = 2.
        if ((i and 3) != 2 || !composer.j()) {
            if (b.J()) {
                b.S(-1131826196, i, -1, "androidx.compose.ui.window.ComposableSingletons\$AndroidPopup_androidKt.lambda-1.<anonymous> (AndroidPopup.android.kt:555)")
            }
            // Emits no content
            if (b.J()) {
                b.R()
            }
        } else {
            composer.N()
        }
    }
}
