/*
 * Semantics lambda that assigns one fixed string as the node's content description;
 * ConstraintLayoutContent uses it to label the fragrance chip box.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Semantics block that sets [text] as the content description.
 */
public class ContentDescriptionBlock(private val text: String) : ((SemanticsPropertyReceiver) ->
    Unit) {
    public override fun invoke(it: SemanticsPropertyReceiver): Unit {
                        it.contentDescription = text
                    }

}
