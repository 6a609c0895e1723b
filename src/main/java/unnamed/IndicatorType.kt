package unnamed

// The toolbar navigation indicator, declared in the design system components.
typealias IndicatorType = com.daldevio.designsystem.components.IndicatorType
