/*
 * Function object that keeps a name and, when invoked with a function-enhancement builder, returns
 * the result of PredefinedEnhancementInfoKt.p0 for that name and builder.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.PredefinedEnhancementInfoKt;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.SignatureEnhancementBuilder;

public class ElementEnhancementFunction implements Function1 {
    public final String name;

    public ElementEnhancementFunction(String name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object fnMember) {
        // The cast is unchecked here, so any other argument type throws ClassCastException.
        return PredefinedEnhancementInfoKt.p0(this.name,
                (SignatureEnhancementBuilder.ClassEnhancementBuilder.FunctionEnhancementBuilder) fnMember);
    }
}
