package unnamed

abstract class IntSets {

    companion object {

        /**
         * A single shared instance; every caller sees the same object.
         */
        @JvmField
        val EMPTY: IntSet = IntSetImpl(0)

        /**
         * All elements of [elements] are added and the resulting `IntSet` is returned.
         */
        @JvmStatic
        fun of(vararg elements: Int): IntSet {

            val intSet = IntSetImpl(elements.size)

            intSet.addAll(elements)

            return intSet
        }
    }
}
