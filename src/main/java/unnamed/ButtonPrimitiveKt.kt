/*
 * Draws a button primitive as nested composables. rjg.a gets the caller's modifier and a content
 * lambda, which calls pvg.a with a value derived from primitive.b(). An inner lambda then lays out
 * one box node around the content from primitive.e(), aligned by primitive.e().b(). When
 * groupComposer.l() returns a scope, the whole function is registered there to run again with the
 * same arguments.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

fun ButtonPrimitive(primitive: uu6.b, modifier: Modifier, composer: Composer, changed: Int) {
    val groupComposer = composer.i(-53722878);
    if (androidx.compose.runtime.b.J()) {
        androidx.compose.runtime.b.S(-53722878, changed, -1, "com.seldevel.ui.primitive.Compose (ButtonPrimitive.kt:15)");
    };
    rjg.a(modifier, null, uf2.b.h(), 0.toLong(), null, 0.0f, ko2.b(groupComposer, -483346874, true, { contentComposer: Composer, contentChanged: Int ->
        if ((contentChanged and 0b1011) == 0b10 && contentComposer.j()) {
            contentComposer.N();
        } else {
            if (androidx.compose.runtime.b.J()) {
                androidx.compose.runtime.b.S(-483346874, contentChanged, -1, "com.seldevel.ui.primitive.Compose.<anonymous> (ButtonPrimitive.kt:19)");
            };
            pvg.a(igg.t(primitive.b(), contentComposer, 8), ko2.b(contentComposer, 1324871927, true, { boxComposer: Composer, boxChanged: Int ->
                if ((boxChanged and 0b1011) == 0b10 && boxComposer.j()) {
                    boxComposer.N();
                } else {
                    if (androidx.compose.runtime.b.J()) {
                        androidx.compose.runtime.b.S(1324871927, boxChanged, -1, "com.seldevel.ui.primitive.Compose.<anonymous>.<anonymous> (ButtonPrimitive.kt:20)");
                    };
                    // Box holding the button content, aligned as the content asks
                    val alignment = igg.d(primitive.e().b());
                    // resolveModifier starts from the companion Modifier here, not from the
                    // caller's modifier, which already went to rjg.a.
                    val modifierWithDSL = resolveModifier(Modifier, primitive.b());
                    boxComposer.C(733328855);
                    val measurePolicy = qe1.j(alignment, false, boxComposer, 0);
                    boxComposer.C(-1323940314);
                    val compositeKeyHash = q83.a(boxComposer, 0);
                    val localMap = boxComposer.r();
                    val nodeFactory = e93.P.a();
                    val materializer = yo9.d(modifierWithDSL);
                    if ((boxComposer.k() !is d10)) {
                        q83.c();
                    };
                    boxComposer.I();
                    if (boxComposer.g()) {
                        boxComposer.M(nodeFactory);
                    } else {
                        boxComposer.s();
                    };
                    val nodeComposer = joh.a(boxComposer);
                    joh.c(nodeComposer, measurePolicy, e93.P.e());
                    joh.c(nodeComposer, localMap, e93.P.g());
                    val setCompositeKeyHash = e93.P.b();
                    // The key hash is written through t and p only on the g() path or when the
                    // slot read differs from compositeKeyHash. An unchanged hash causes no write.
                    if (nodeComposer.g() || nodeComposer.D() != compositeKeyHash) {
                        nodeComposer.t(compositeKeyHash);
                        nodeComposer.p(compositeKeyHash, setCompositeKeyHash);
                    };
                    materializer.invoke(lyf.a(lyf.b(boxComposer)), boxComposer, 0);
                    boxComposer.C(2058660585);
                    val boxScope = androidx.compose.foundation.layout.c.a;
                    vu6.b(primitive.e(), null, null, boxComposer, 8, 3);
                    // The calls before the content (C, C, I, C) and after it (U, w, U, U) frame
                    // vu6.b. Adding or removing one on only one side changes that sequence.
                    boxComposer.U();
                    boxComposer.w();
                    boxComposer.U();
                    boxComposer.U();
                    if (androidx.compose.runtime.b.J()) {
                        androidx.compose.runtime.b.R();
                    };
                };
            }), contentComposer, 48);
            if (androidx.compose.runtime.b.J()) {
                androidx.compose.runtime.b.R();
            };
        };
    }), groupComposer, ((changed shr 3) and 0b1110) or 0b110000000000110000000, 58);
    if (androidx.compose.runtime.b.J()) {
        androidx.compose.runtime.b.R();
    };
    val updateScope = groupComposer.l();
    if (updateScope != null) {
        updateScope.a({ recomposeComposer: Composer, recomposeChanged: Int ->
            ButtonPrimitive(primitive, modifier, recomposeComposer, wld.a((changed or 0b1)));
        });
    };
};
private fun resolveModifier(modifier: Modifier, style: bo2): Modifier {
    return fillWidthIfNeeded(modifier, style);
};
private fun fillWidthIfNeeded(modifier: Modifier, style: bo2): Modifier {
    // When style.B() is null, the empty Modifier is returned whatever the argument was. Otherwise
    // g.h is applied to the given modifier with 0.0f, 1 and null.
    val modifier2 = if (!(style.B() == null)) {
        androidx.compose.foundation.layout.g.h(modifier, 0.0f, 1, null);
    } else {
        Modifier;
    };
    return modifier2;
};
