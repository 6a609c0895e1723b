/*
 * Defers a call to JvmBuiltInsCustomizer.i on the held customizer until invoke() runs, returning
 * its result as a Kotlin Function0.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer;

public class JvmBuiltInsInitializer implements Function0 {
    public final JvmBuiltInsCustomizer customizer;

    public JvmBuiltInsInitializer(JvmBuiltInsCustomizer customizer) {
        this.customizer = customizer;
    }

    @Override
    public Object invoke() {
        return JvmBuiltInsCustomizer.i(customizer);
    }
}
