/*
 * Turns a button's enabled flag and the interactions from an interaction source into animated
 * elevation state. animateElevation keeps a list of ongoing interactions filled by a collector. It
 * picks a target elevation from the newest entry and moves a single hq value toward it through a
 * second block; shadowElevation forwards to it. The list, collector, hq value and animation block
 * are each read from composer.D() and built anew only under the conditions checked beside them.
 * equals and hashCode use all five elevations.
 */
package unnamed

import androidx.compose.runtime.Composer

class ButtonElevation(private val defaultElevation: Float, private val pressedElevation: Float, private val focusedElevation: Float, private val hoveredElevation: Float, private val disabledElevation: Float) {
    public fun animateElevation(enabled: Boolean, interactionSource: k29, composer: Composer, changed: Int): o8g<t86> {
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.S(-1312510462, changed, -1, "androidx.compose.material3.ButtonElevation.animateElevation (Button.kt:938)");
        };
        var interactionsSlot = composer.D();
        // A new empty list is made only when the slot read equals Composer.Companion.a();
        // otherwise whatever the slot read returned is used as the list.
        if (interactionsSlot === Composer.Companion.a()) {
            interactionsSlot = h2g.f<j29>();
            composer.t(interactionsSlot);
        };
        // Interactions that have started and not yet ended, oldest first
        val interactions = interactionsSlot as n2g<j29>;
        // The collector is recreated only when the interaction source changed
        val sourceChanged = ((changed and 0x70) xor 0x30) > 32 && composer.V(interactionSource) || (changed and 0x30) == 32;
        var collectSlot = composer.D();
        if (sourceChanged || collectSlot === Composer.Companion.a()) {
            val collectInteractions: suspend nv3.() -> Unit = {
                interactionSource.a().collect { interaction: j29 ->
                    when (interaction) {
                        is kh8 -> {
                            interactions.add(interaction);
                        }
                        is lh8 -> {
                            interactions.remove(interaction.a());
                        }
                        is cd7 -> {
                            interactions.add(interaction);
                        }
                        is dd7 -> {
                            interactions.remove(interaction.a());
                        }
                        is nvc.b -> {
                            interactions.add(interaction);
                        }
                        is nvc.c -> {
                            interactions.remove(interaction.a());
                        }
                        is nvc.a -> {
                            interactions.remove(interaction.a());
                        }
                    };
                };
            };
            collectSlot = collectInteractions;
            composer.t(collectSlot);
        };
        kg6.g(interactionSource, collectSlot as suspend nv3.() -> Unit, composer, (changed shr 3) and 0xe);
        val interaction = interactions.lastOrNull();
        // The choice depends on recency, not kind: a disabled button always gets
        // disabledElevation, and otherwise the newest ongoing interaction decides. Example: hover
        // starts (kh8), then a press (nvc.b) gives pressedElevation. When nvc.c removes the press,
        // kh8 is last again and hoveredElevation is chosen. With an empty list, defaultElevation
        // applies.
        val target = when {
            !enabled -> disabledElevation;
            interaction is nvc.b -> pressedElevation;
            interaction is kh8 -> hoveredElevation;
            interaction is cd7 -> focusedElevation;
            else -> defaultElevation;
        };
        var animatableSlot = composer.D();
        // The hq value is created once from the first target; later targets do not recreate it and
        // are reached only through the animation block.
        if (animatableSlot === Composer.Companion.a()) {
            animatableSlot = hq(t86.g(target), vuh.b(t86.b), null, null, 12, null);
            composer.t(animatableSlot);
        };
        val animatable = animatableSlot as hq<t86, *>;
        // If any check on animatable, target, enabled, this or interaction returns true, the
        // animation block is rebuilt, so the new block captures the latest target and interaction.
        val effectChanged = composer.F(animatable) or composer.b(target) or
                (((changed and 0xe) xor 6) > 4 && composer.a(enabled) || (changed and 6) == 4) or
                (((changed and 0x380) xor 0x180) > 256 && composer.V(this) || (changed and 0x180) == 256) or
                composer.F(interaction);
        var animateSlot = composer.D();
        if (effectChanged || animateSlot === Composer.Companion.a()) {
            val animateToTarget: suspend nv3.() -> Unit = {
                if (!t86.o(animatable.l().r(), target)) {
                    // When the button is disabled, the target goes to animatable.u instead of
                    // tg6.d, so no interaction pair is used.
                    if (!enabled) {
                        animatable.u(t86.g(target));
                    } else {
                        // Derive the interaction the current value belongs to, so the animation starts from it
                        val lastInteraction: j29? = when {
                            // Branches are tried in order, so when two elevations are equal,
                            // pressed wins over hovered and hovered over focused. A value matching
                            // none gives null.
                            t86.o(animatable.l().r(), pressedElevation) -> nvc.b(wyb.b.c(), null);
                            t86.o(animatable.l().r(), hoveredElevation) -> kh8();
                            t86.o(animatable.l().r(), focusedElevation) -> cd7();
                            else -> null;
                        };
                        tg6.d(animatable, target, lastInteraction, interaction);
                    };
                };
            };
            animateSlot = animateToTarget;
            composer.t(animateSlot);
        };
        kg6.g(t86.g(target), animateSlot as suspend nv3.() -> Unit, composer, 0);
        val state = animatable.h();
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.R();
        };
        return state;
    };
    public fun shadowElevation(enabled: Boolean, interactionSource: k29, composer: Composer, changed: Int): o8g<t86> {
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.S(-2045116089, changed, -1, "androidx.compose.material3.ButtonElevation.shadowElevation (Button.kt:930)");
        };
        // Only the lowest bit of changed is cleared before delegating; for example, 7 becomes 6
        // and 0x1F becomes 0x1E.
        val state = animateElevation(enabled, interactionSource, composer, changed and 0b1111111110);
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.R();
        };
        return state;
    };
    public override fun equals(other: Any?): Boolean {
        if ((this === other)) {
            return true;
        };
        if (((other == null) || (!(other is ButtonElevation)))) {
            return false;
        };
        if (!t86.o(defaultElevation, other.defaultElevation)) {
            return false;
        } else if (!t86.o(pressedElevation, other.pressedElevation)) {
            return false;
        } else if (!t86.o(focusedElevation, other.focusedElevation)) {
            return false;
        } else if (!t86.o(hoveredElevation, other.hoveredElevation)) {
            return false;
        } else if (!t86.o(disabledElevation, other.disabledElevation)) {
            return false;
        };
        return true;
    };
    public override fun hashCode(): Int {
        // The five fields are folded with multiplier 31, in the same order equals compares them.
        var result = t86.p(defaultElevation);
        result = ((31 * result) + t86.p(pressedElevation));
        result = ((31 * result) + t86.p(focusedElevation));
        result = ((31 * result) + t86.p(hoveredElevation));
        result = ((31 * result) + t86.p(disabledElevation));
        return result;
    };
};
