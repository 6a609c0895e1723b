/*
 * Holds composable lambdas for a safety message screen. There are two background images, one per
 * drawable resource, and each draws MainContentRecomposeWrapperAlt with empty callbacks on top. A
 * third lambda supplies the continue button's label.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint

object DiffuserSafetyMessageComposables {

    /**
     * Same layout as safetyImageLambda, but with the v1 drawable and a different content scale.
     */
    val safetyImageV1Lambda: @Composable (() -> Unit) =
        {
            Box(
                modifier = Modifier.paint(
                    painterResource(id = R.drawable.ic_diffuser_safety_message_bg_car_v1),
                    contentScale = ContentScale.b()
                ),
                contentAlignment = Alignment.o(),
                content = {
                    MainContentRecomposeWrapperAlt(
                        {},
                        {},
                        {}
                    )
                }
            )

        }

    val safetyImageLambda: @Composable (() -> Unit) =
        {
            Box(
                modifier = Modifier
                    .paint(
                        painterResource(id = R.drawable.ic_diffuser_safety_message_bg_car_pro),
                        contentScale = ContentScale.a()
                    ),
                contentAlignment = Alignment.o(),
                content = {
                    MainContentRecomposeWrapperAlt(
                        { },
                        { },
                        {})
                }
            )

        }
    /**
     * The receiver is FilledButtonScope, so this lambda can only be invoked as a filled button's
     * content; it shows the localized agree-and-continue label.
     */
    val continueButtonLambda: @Composable FilledButtonScope.() -> Unit =
        {
            ButtonText(stringResource(R.string.car_pro_agree_continue_btn_label))
        }

}
