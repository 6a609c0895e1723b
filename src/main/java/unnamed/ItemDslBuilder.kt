/*
 * Runs the DSL block while it is being constructed, so each items call in the block adds one
 * ItemNode for count entries to its NodeList. Items with no span get a span of 1. Passing any span
 * sets a flag that hasCustomFunction reports.
 */
package unnamed

import androidx.compose.runtime.Composable

internal class ItemDslBuilder(
  content: ItemDsl.() -> Unit
) : ItemDslBase(), ItemDsl {
  private val scope = ItemScope(this)
  private val nodeList = NodeList()
  private var customFunctionSet  = false

  /**
   * This runs after scope and nodeList are initialised, which the items calls inside content need.
   */
  init {
    content.invoke(this)
  }

  override fun items(
    count: Int,
    key: ((index: Int) -> Any)?,
    span: (ItemSpanScope.(index: Int) -> ItemSpan)?,
    contentType: (index: Int) -> Any?,
    itemContent: @Composable ItemContentScope.(index: Int) -> Unit
  ) {
    nodes().add(
      count,
      ItemNode(
        key,
        span ?: defaultSpan,
        contentType,
        itemContent
      )
    )
    if (span != null) {
      customFunctionSet = true
    }
  }

  fun hasCustomFunction() = customFunctionSet

  override fun nodes(): NodeList = nodeList

  fun getScope(): ItemScope = scope

  companion object {
    // Used for items that do not provide their own span.
    private val defaultSpan: ItemSpanScope.(index: Int) -> ItemSpan = { LongDefaults.of(1) }
  }
}
