package unnamed

/**
 * Content type codes for a user input.
 */

abstract class ContentType {

	companion object {

		/** Predefined types. */
		val Text: Int = ofCode(1)

		val Toggle: Int = ofCode(2)

		val List: Int = ofCode(3)

		val Date: Int = ofCode(4)

		/**
		 * No content type.
		 */
		val None: Int = ofCode(0)

		/**
		 * Returns the content type value for the given code.
		 */
		fun ofCode(`val`: Int): Int {
			// The code is returned unchanged, so Text is 1 and None is 0.
			return `val`
		}
	}
}
