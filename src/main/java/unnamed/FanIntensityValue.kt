package unnamed

/** The intensity level 0..3 of a car bay's fan level text (FanIntensityConverter); unset counts as 0, off. */
fun String?.toFanIntensityValue(): Float = this?.let { FanIntensityConverter.fanLevelToIntensity(it) } ?: 0f
