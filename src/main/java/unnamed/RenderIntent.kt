/*
 * Wraps an Int code, exposing four fixed intents numbered 0 to 3.
 */
package unnamed

@JvmInline
value class RenderIntent internal constructor(private val value: Int) {
   companion object {
      val Perceptual = RenderIntent(0)
      val Relative = RenderIntent(1)
      val Saturation = RenderIntent(2)
      val Absolute = RenderIntent(3)
   }
}
