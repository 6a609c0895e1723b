package unnamed

/**
 * The two common white points reuse shared instances. Any other white point gets a new
 * XyzColorSpace.
 */
internal fun chromaticAdaptationFor(whitePoint: WhitePoint): ChromaticAdaptation = when (whitePoint) {
	WhitePoints.first() -> ChromaticAdaptations.first()
	WhitePoints.second() -> ChromaticAdaptations.second()
	else -> XyzColorSpace(whitePoint)
}

/**
 * Computes the chromatic adaptation matrix from the specified source white point to the
 * white point of the receiver.
 *
 * @param srcWp    the source white point
 * @param xyzToLms the XYZ to LMS transform matrix
 * @param lmsToXyz the LMS to XYZ transform matrix
 * @return the adaptation matrix as a FloatArray
 */
internal fun ChromaticAdaptation.chromaticAdaptationMatrix(
	srcWp: CieXyY,
	xyzToLms: FloatArray,
	lmsToXyz: FloatArray
): FloatArray {
	val dstWp = whitePoint.cieXyY()

	val srcLms = Matrix3Utils.transform(
		xyzToLms,
		srcWp.tristimulusX(),
		srcWp.getBigY(),
		srcWp.tristimulusZ()
	)
	val dstLms = Matrix3Utils.transform(
		xyzToLms,
		dstWp.tristimulusX(),
		dstWp.getBigY(),
		dstWp.tristimulusZ()
	)

	// Converts to LMS, scales each channel by the destination/source ratio, then converts back. A
	// zero source LMS component gives infinite or NaN entries.
	return Matrix3Utils.multiply(
		Matrix3Utils.scale(
			lmsToXyz,
			dstLms.x() / srcLms.x(),
			dstLms.y() / srcLms.y(),
			dstLms.z() / srcLms.z()
		), xyzToLms
	)
}
