/*
 * Compose content that draws the reset image. It resolves the image height and a large padding
 * from dimension resources, builds a modifier from Modifier.Companion and that padding, and passes
 * both to resetButtonPlusImage. invoke unboxes the Function2 arguments and delegates to content,
 * and INSTANCE is the shared object wrapped by ResetDiffuserPlusSingletons.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Singleton lambda of ResetDiffuserPlusContent.kt

public final class ImageLambda implements Function2 {

    public static final ImageLambda INSTANCE;

    public final void content(Composer composer, int changed) {
        // Low bits equal to 2 while the composer is skipping means the previous output is kept and
        // nothing below runs.
        if (!((changed & 3) == 2 && composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(696159880, changed, -1, "com.daldevio.homeonboarding.homesetup.resetdiffuser.plus.ComposableSingletons$ResetDiffuserPlusContentKt.lambda-1.<anonymous> (ResetDiffuserPlusContent.kt:62)");
            }

            float imageHeight = DpCompose.dimensionResource(ResetDiffuserDimens.reset_diffuser_plus_img_height, composer, 0);
            // The padding dimension is the second argument, followed by 0.0F, the mask 2 and null;
            // the call's result becomes the image modifier.
            Modifier paddedModifier = androidx.compose.foundation.layout.f.k(Modifier.Companion, DpCompose.dimensionResource(PaddingDimens.padding_large, composer, 0), 0.0F, 2, null);
            ResetButtonScreenTemplateKt.resetButtonPlusImage(imageHeight, paddedModifier, composer, 0, 0);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }

    public ImageLambda() {
    }

    static {
        INSTANCE = new ImageLambda();
    }

    @Override
    public Object invoke(Object composerArg, Object changedArg) {
        // changedArg must be a Number, or the cast throws before content runs.
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        content(composer, changed);
        return Unit.INSTANCE;
    }
}
