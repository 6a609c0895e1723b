/*
 * Compose content that renders the reset screen with true as its first argument. It remembers four
 * callbacks that do nothing, builds primary and secondary ButtonConfig values from the first two,
 * and hands everything to resetDiffuserPlusContent. invoke unboxes the Function2 arguments and
 * delegates to content. INSTANCE is wrapped by ResetDiffuserPlusSingletons under the same key this
 * content traces with.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Singleton lambda of ResetDiffuserPlusContent.kt

public final class ToggleLambda implements Function2 {

    public static final ToggleLambda INSTANCE;

    public final void content(Composer composer, int changed) {
        // Low bits equal to 2 together with a skipping composer mean nothing changed, so
        // skipToGroupEnd keeps the earlier output. Any other state re-runs the body.
        if (!((changed & 3) == 2 && composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                // Start and end tracing are both gated on isTraceInProgress, so the pair stays
                // balanced only if every path between them reaches traceEventEnd.
                ComposerKt.traceEventStart(-1932596156, changed, -1, "com.daldevio.homeonboarding.homesetup.resetdiffuser.plus.ComposableSingletons$ResetDiffuserPlusContentKt.lambda-3.<anonymous> (ResetDiffuserPlusContent.kt:107)");
            }

            composer.W(-143909222);
            Object remembered = composer.rememberedValue();
            Composer.Companion empty = Composer.Companion;

            // A slot still equal to getEmpty has never been filled, so the callback is built once
            // and reused on every later recomposition. All four slots follow this pattern in a
            // fixed order.
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionOne();
                composer.updateRememberedValue(remembered);
            }

            final Function0 primaryAction = (Function0) remembered;
            composer.Q();
            ButtonConfig resetButtonScreenPrimaryButtonDetails = ResetButtonScreenTemplateKt.resetButtonScreenPrimaryButtonDetails(primaryAction, null, null, composer, 6, 6);
            composer.W(-143907078);
            remembered = composer.rememberedValue();
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionTwo();
                composer.updateRememberedValue(remembered);
            }

            final Function0 secondaryAction = (Function0) remembered;
            composer.Q();
            ButtonConfig resetButtonScreenSecondaryButtonDetails = ResetButtonScreenTemplateKt.resetButtonScreenSecondaryButtonDetails(secondaryAction, null, null, composer, 6, 6);
            composer.W(-143906534);
            remembered = composer.rememberedValue();
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionThree();
                composer.updateRememberedValue(remembered);
            }

            final Function0 thirdAction = (Function0) remembered;
            composer.Q();
            composer.W(-143906022);
            remembered = composer.rememberedValue();
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionFour();
                composer.updateRememberedValue(remembered);
            }

            final Function0 fourthAction = (Function0) remembered;
            composer.Q();
            int stable = ButtonConfig.$stable;
            // The flag argument ORs ButtonConfig.$stable shifted by 3 and by 6 into a fixed mask.
            // When $stable is 0 it equals 0x6c06.
            ResetDiffuserPlusContentKt.resetDiffuserPlusContent(true, resetButtonScreenPrimaryButtonDetails, resetButtonScreenSecondaryButtonDetails, thirdAction, fourthAction, composer, stable << 3 | 0x6c06 | stable << 6);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }

    /**
     * All four callbacks only return Unit, so every button built here is inert.
     */
    private static final Unit onActionOne() {
        return Unit.INSTANCE;
    }

    private static final Unit onActionTwo() {
        return Unit.INSTANCE;
    }

    private static final Unit onActionThree() {
        return Unit.INSTANCE;
    }

    private static final Unit onActionFour() {
        return Unit.INSTANCE;
    }

    public ToggleLambda() {
    }

    static {
        INSTANCE = new ToggleLambda();
    }

    @Override
    public Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // A non-Number changedArg throws ClassCastException before content runs.
        int changed = ((Number) changedArg).intValue();
        content(composer, changed);
        return Unit.INSTANCE;
    }
}
