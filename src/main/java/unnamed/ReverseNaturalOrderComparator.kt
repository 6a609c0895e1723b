/*
 * Sorts in descending order by calling b.compareTo(a); reversing it gives NaturalOrderComparator.
 */
package unnamed

object ReverseNaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
