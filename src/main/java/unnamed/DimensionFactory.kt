/*
 * Builds DimensionFactory values as ResolvableDimension lambdas that produce a CoreDimension only
 * when resolved; only fixed reads the state passed in, turning dp into a dimension with
 * DpConverter and then state.convertDimension.
 */
package unnamed

interface DimensionFactory {

    interface DimensionSpec : DimensionFactory

    companion object {
        fun fixed(dp: Float): DimensionFactory {
            return ResolvableDimension { state -> CoreDimension.Fixed(state.convertDimension(DpConverter.toDimension(dp))) }
        }

        fun suggestedSpread(): DimensionSpec = ResolvableDimension { CoreDimension.Suggested(CoreDimension.SPREAD_DIMENSION) }

        fun suggestedWrap(): DimensionSpec = ResolvableDimension { CoreDimension.Suggested(CoreDimension.WRAP_DIMENSION) }

        fun fixedWrap(): DimensionFactory = ResolvableDimension { CoreDimension.Fixed(CoreDimension.WRAP_DIMENSION) }

        fun ratio(ratio: String): DimensionFactory {
            // The ratio string is passed to CoreDimension.Ratio as given.
            return ResolvableDimension { CoreDimension.Ratio(ratio).suggested(CoreDimension.SPREAD_DIMENSION) }
        }
    }
}
