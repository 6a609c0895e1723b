/*
 * Used as a merge function: a null or partial first action is filled field by field from the
 * second.
 */
package unnamed

/**
 * 合并两个 AccessibilityAction：优先取第一个的 label / action，缺失时取第二个的。
 */
object FallbackMergeLambda : (AccessibilityAction<*>?, AccessibilityAction<*>) -> AccessibilityAction<*> {
    override fun invoke(lAction: AccessibilityAction<*>?, rAction: AccessibilityAction<*>) =
        AccessibilityAction(
            label = lAction?.label ?: rAction.label,
            action = lAction?.action ?: rAction.action
        )
}
