/*
 * Compose content that renders the reset screen with false as its first argument. It remembers
 * four callbacks that do nothing, turns the first two into primary and secondary ButtonConfig
 * values, and passes all of them to resetDiffuserPlusContent. invoke unboxes the Function2
 * arguments and delegates to content. INSTANCE is the object ResetDiffuserPlusSingletons wraps
 * under the key this content also traces with.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Singleton lambda of ResetDiffuserPlusContent.kt

public final class ButtonsLambda implements Function2 {

    public static final ButtonsLambda INSTANCE;

    public final void content(Composer composer, int changed) {
        // When the low two bits of changed equal 2 and the composer reports skipping, the whole
        // body is bypassed through skipToGroupEnd. Any other combination re-runs it.
        if (!((changed & 3) == 2 && composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                // Trace start and end are both gated on isTraceInProgress, so any early exit added
                // between them must still close the event.
                ComposerKt.traceEventStart(1751564252, changed, -1, "com.daldevio.homeonboarding.homesetup.resetdiffuser.plus.ComposableSingletons$ResetDiffuserPlusContentKt.lambda-2.<anonymous> (ResetDiffuserPlusContent.kt:89)");
            }

            composer.W(-1651475719);
            Object remembered = composer.rememberedValue();
            Composer.Companion empty = Composer.Companion;

            // getEmpty marks a slot with nothing stored yet. The lambda is therefore built and
            // stored only on the first pass, and later recompositions reuse the same Function0
            // instance. The same pattern repeats for all four callbacks, and the slots are read in
            // this fixed order.
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionOne();
                composer.updateRememberedValue(remembered);
            }

            final Function0 primaryAction = (Function0) remembered;
            composer.Q();
            ButtonConfig resetButtonScreenPrimaryButtonDetails = ResetButtonScreenTemplateKt.resetButtonScreenPrimaryButtonDetails(primaryAction, null, null, composer, 6, 6);
            composer.W(-1651473575);
            remembered = composer.rememberedValue();
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionTwo();
                composer.updateRememberedValue(remembered);
            }

            final Function0 secondaryAction = (Function0) remembered;
            composer.Q();
            ButtonConfig resetButtonScreenSecondaryButtonDetails = ResetButtonScreenTemplateKt.resetButtonScreenSecondaryButtonDetails(secondaryAction, null, null, composer, 6, 6);
            composer.W(-1651473031);
            remembered = composer.rememberedValue();
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionThree();
                composer.updateRememberedValue(remembered);
            }

            final Function0 thirdAction = (Function0) remembered;
            composer.Q();
            composer.W(-1651472519);
            remembered = composer.rememberedValue();
            if (remembered == empty.getEmpty()) {
                remembered = (Function0) () -> onActionFour();
                composer.updateRememberedValue(remembered);
            }

            final Function0 fourthAction = (Function0) remembered;
            composer.Q();
            int stable = ButtonConfig.$stable;
            // The last argument ORs ButtonConfig.$stable shifted left by 3 and by 6 into a fixed
            // mask. With $stable equal to 0 it is exactly 0x6c06.
            ResetDiffuserPlusContentKt.resetDiffuserPlusContent(false, resetButtonScreenPrimaryButtonDetails, resetButtonScreenSecondaryButtonDetails, thirdAction, fourthAction, composer, stable << 3 | 0x6c06 | stable << 6);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }

    /**
     * All four callbacks return Unit without side effects, so the buttons built here do nothing
     * when triggered.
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

    public ButtonsLambda() {
    }

    static {
        INSTANCE = new ButtonsLambda();
    }

    @Override
    public Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        content(composer, changed);
        return Unit.INSTANCE;
    }
}
