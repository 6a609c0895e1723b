/*
 * Composes a device-setup dialog whose mini diffuser image pulses. An infinite transition moves a
 * scale between 0.7 and 0.9, and the inner content draws the icon on a two-colored circle sized by
 * that scale. function0 goes straight to DeviceSetupDialog. When the composer allows skipping, the
 * body is not run, and when an update scope exists, a restart lambda is registered so that the
 * composable can rerun with the same arguments.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public abstract class ConnectingToMiniDiffuserContentKt {
    public static final void ConnectingToMiniDiffuserContent(Function0 function0, Composer composer, final int i) {
        Composer restartComposer = composer.i(704098155);
        // If the caller left function0's bits (mask 6) unset, they are filled from composer.F: 4
        // when it reports a change, 2 otherwise. For example, i = 0 with no change gives i2 = 2.
        int i2 = (i & 6) == 0 ? (restartComposer.F(function0) ? 4 : 2) | i : i;
        // The body is skipped only when those low bits equal 2 and composer.j() is true; with i2 =
        // 2 that depends on j() alone.
        if ((i2 & 3) != 2 || !restartComposer.j()) {
            // The source labels are recorded through ComposerKt.S and R only when ComposerKt.J()
            // is true.
            if (ComposerKt.J()) {
                ComposerKt.S(704098155, i2, -1, "com.example.homeonboarding.homesetup.devicesetup.mini.ConnectingToMiniDiffuserContent (ConnectingToMiniDiffuserContent.kt:32)");
            }
            ww8 infiniteTransition = xw8.c("breathingAnimationScaleTransition", restartComposer, 6, 0);
            float initialScale = 0.7f;
            float targetScale = 0.9f;

            // The spec passes 1200 and pvd.Reverse, so the scale runs back and forth between the
            // two values; the resulting state is read later by the inner content.
            o8g scaleState = xw8.a(
                    infiniteTransition,
                    initialScale,
                    targetScale,
                    lr.e(
                            lr.l(
                                    1200, 0, bf6.e(), 2, null),
                            pvd.Reverse,
                            0L,
                            4, null),
                    "breathingAnimationScale",
                    restartComposer,
                    ww8.$stable | 0x61b0 | (vw8.$stable << 9), 0);

            // Both colors are resolved in the outer composable and captured by the inner lambda.
            final long colorOnboardingBlue = hg2.a(ColorTokens.onboarding_blue, restartComposer, 0);
            final long colorBackground = hg2.a(ColorTokens.background, restartComposer, 0);
            DeviceSetupDialogKt.DeviceSetupDialog(function0, null, ko2.e(400554830, true, new Function2() {
                public final void render(Composer innerComposer, int i3) {
                    if ((i3 & 3) != 2 || !innerComposer.j()) {
                        if (ComposerKt.J()) {
                            ComposerKt.S(400554830, i3, -1, "com.example.homeonboarding.homesetup.devicesetup.mini.ConnectingToMiniDiffuserContent.<anonymous> (ConnectingToMiniDiffuserContent.kt:50)");
                        }
                        // readAnimatedScale reads scaleState inside the inner lambda, so the state
                        // is read while that content composes. The 0.85f fraction and
                        // padding_small_plus size the circle.
                        Modifier modifierImageDrawModifier = NightlightCircleKt.drawColoredNightlightCircle(androidx.compose.foundation.layout.f.k(androidx.compose.foundation.layout.g.e(androidx.compose.foundation.layout.g.B(Modifier.Companion, null, false, 3, null), 0.85f), dxc.a(DimenResIds.padding_small_plus, innerComposer, 0), 0.0f, 2, null), colorOnboardingBlue, colorBackground, ConnectingToMiniDiffuserContentKt.readAnimatedScale(scaleState));

                        qp8.b(
                                fbc.c(IconDrawableIds.ic_diffuser_mini, innerComposer, 0),
                                xeg.d(ConnectBleLayoutIds.cd_device_setup_dialog_mini_diffuser_image, innerComposer, 0),
                                modifierImageDrawModifier,
                                null,
                                mr3.a_4.e(), 0.0f,
                                null,
                                innerComposer,
                                24576,
                                104);
                        if (ComposerKt.J()) {
                            ComposerKt.R();
                        }

                    } else {
                        innerComposer.N();
                    }
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    render((Composer) obj, ((Number) obj2).intValue());
                    return Unit.a;
                }
            }, restartComposer, 54), 0.57f,
                    0.0f, restartComposer, (i2 & 14) | 0xd80, 18);

            if (ComposerKt.J()) {
                ComposerKt.R();
            }
        } else {
            restartComposer.N();
        }

        // The scope gets a lambda that recomposes through updateContent with the original
        // function0 and i.
        jye updateScope = restartComposer.l();
        if (updateScope != null) {
            updateScope.a(new Function2() {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    Unit result;
                    result = ConnectingToMiniDiffuserContentKt.updateContent(function0, i, (Composer) obj, ((Integer) obj2).intValue());
                    return result;
                }
            });
        }
    }


    public static final float readAnimatedScale(o8g animatedFloatState) {
        return ((Number) animatedFloatState.getValue_2()).floatValue();
    }


    public static final Unit updateContent(Function0 function0, int i, Composer composer, int i2) {
        // Sets the lowest bit of i before passing it through wld.a.
        ConnectingToMiniDiffuserContent(function0, composer, wld.a(i | 1));
        return Unit.a;
    }
}
