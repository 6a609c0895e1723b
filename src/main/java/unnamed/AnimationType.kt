package unnamed

// The screen-transition type, declared in the design system as AnimationTypeEnum.
typealias AnimationType = com.daldevio.designsystem.utility.AnimationTypeEnum
