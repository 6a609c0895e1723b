/*
 * Function object that keeps a name and, when invoked with a function-enhancement builder, returns
 * the result of PredefinedEnhancementInfoKt.Q for that name and builder.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.PredefinedEnhancementInfoKt;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.SignatureEnhancementBuilder;

public class QualifierEnhancementFunction implements Function1 {
    public final String name;

    public QualifierEnhancementFunction(String name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object fnMember) {
        // The cast is unchecked here, so any other argument type throws ClassCastException.
        return PredefinedEnhancementInfoKt.Q(this.name,
                (SignatureEnhancementBuilder.ClassEnhancementBuilder.FunctionEnhancementBuilder) fnMember);
    }
}
