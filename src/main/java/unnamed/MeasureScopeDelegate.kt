/*
 * Adapts a ScopeDelegate into both IntrinsicMeasureScope and MeasureScope. Density, layout
 * direction and most conversion and layout methods forward straight to the delegate. The class
 * adds contentSize, which is read from the measure result of the delegate's coordinator. It also
 * provides a g1 that range-checks the size and builds a MeasureResult locally, and an h0 that
 * always returns false.
 */
package unnamed

internal class MeasureScopeDelegate(val delegate: ScopeDelegate, parentData: ParentData?) :
  IntrinsicMeasureScope, MeasureScope {

  // The passed parent data is not kept; reads always give null and writes are ignored
  var parentData: ParentData?
    get() = null
    set(value) {}

  val contentSize: Long
    get() {
      // The coordinator must be set before contentSize is read; a null coordinator throws
      // NullPointerException at this !!.
      val coordinator = delegate.coordinator!!
      val result = coordinator.measureResult()
      return SizePacker.pack(result.width, result.height)
    }

  override val density: Float
    get() = delegate.density

  override val layoutDirection: LayoutDirection
    get() = delegate.layoutDirection

  override fun h0(): Boolean = false

  override fun E(value: Int): Float = delegate.E(value)

  override fun I0(width: Int, height: Int, alignmentLines: Map<AlignmentLine, Int>,
    placementBlock: PlacementScope.() -> Unit): MeasureResult =
    delegate.I0(width, height, alignmentLines, placementBlock)

  override fun O(value: Float): Long = delegate.O(value)

  override fun P(value: Long): Long = delegate.P(value)

  override fun S0(value: Float): Float = delegate.S0(value)

  override fun T(value: Long): Float = delegate.T(value)

  override fun V0(): Float = delegate.V0()

  override fun Y0(value: Float): Float = delegate.Y0(value)

  override fun b0(value: Float): Long = delegate.b0(value)

  override fun f1(value: Long): Int = delegate.f1(value)

  override fun g1(
    layoutWidth: Int,
    layoutHeight: Int,
    map: Map<AlignmentLine, Int?>,
    block: PlacementScope.() -> Unit,
    placementBlock: PlacementScope.() -> Unit
  ): MeasureResult {
    // Each dimension has to fit into 24 bits
    if (!((layoutWidth and 0xffffff.inv()) == 0 && (layoutHeight and 0xffffff.inv()) == 0)) {
      // The inverted mask also rejects negative sizes, because their sign bit lies above bit 23.
      // So 16777215 passes, while 16777216 (0x1000000) and -1 both fail.
      Preconditions.fail(
        "Size($layoutWidth x $layoutHeight) is out of range. Each dimension must be between 0 and 16777215."
      )
    }
    // The result keeps the two lambdas apart. l hands back block without running it, while k runs
    // placementBlock against the delegate's placementScope each time k is called.
    return object : MeasureResult {

      override val width: Int = layoutWidth
      override val height: Int = layoutHeight
      override val alignmentLines: Map<AlignmentLine, Int?> = map

      override fun l(): PlacementScope.() -> Unit = block

      override fun k() {
        placementBlock(delegate.placementScope)
      }
    }
  }

  override fun o0(value: Float): Int = delegate.o0(value)

  override fun p1(value: Long): Long = delegate.p1(value)

  override fun u0(value: Long): Float = delegate.u0(value)
}
