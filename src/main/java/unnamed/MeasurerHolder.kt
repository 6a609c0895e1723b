/*
 * Holds one LayoutMeasurer reference that can be replaced by reassigning measurer.
 */
package unnamed

class MeasurerHolder(var measurer: LayoutMeasurer)
