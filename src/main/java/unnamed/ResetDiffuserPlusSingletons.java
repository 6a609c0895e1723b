/*
 * Holds the three composable lambdas of the reset screen. Each is built once at class load by
 * composableLambdaInstance, using the same key its content passes to traceEventStart. The fields
 * are static and reassignable, and only the image lambda has a getter.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

// Composable singleton lambdas of ResetDiffuserPlusContent.kt

public final class ResetDiffuserPlusSingletons {
    public static final ResetDiffuserPlusSingletons INSTANCE = new ResetDiffuserPlusSingletons();
    public static Function2 imageLambda = ComposableLambdas.composableLambdaInstance(696159880, false, ImageLambda.INSTANCE);
    public static Function2 buttonsLambda = ComposableLambdas.composableLambdaInstance(1751564252, false, ButtonsLambda.INSTANCE);
    public static Function2 previewToggleLambda = ComposableLambdas.composableLambdaInstance(-1932596156, false, ToggleLambda.INSTANCE);

    public final Function2 getImageLambda() {
        return imageLambda;
    }
}
