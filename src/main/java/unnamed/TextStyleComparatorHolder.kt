/*
 * Supplies one shared mm6 that compares two yq8 values through twenty getters and hashes those
 * same twenty getters, so values that compare equal also hash equal. For any value that is not a
 * yq8, ordinary equals and hashCode apply.
 */
package unnamed

internal object TextStyleComparatorHolder {
    val EQUALITY_COMPARATOR: mm6 =
        object : mm6 {
            override fun equals(
                a: Any?,
                b: Any?,
            ): Boolean {
                // An identity match also covers the case where both are null.
                if (a === b) return true
                // The field-by-field comparison runs only when both sides are yq8. A yq8 compared
                // with anything else falls through to plain equality.
                if ((a is yq8) && (b is yq8)) {
                    return a.l() == b.l() &&
                            a.m() == b.m() &&
                            a.G() == b.G() &&
                            a.B() == b.B() &&
                            a.r() == b.r() &&
                            a.j() == b.j() &&
                            a.k() == b.k() &&
                            a.O() == b.O() &&
                            a.x() == b.x() &&
                            a.g() == b.g() &&
                            a.h() == b.h() &&
                            a.i() == b.i() &&
                            a.I() == b.I() &&
                            a.C() == b.C() &&
                            a.s() == b.s() &&
                            a.D() == b.D() &&
                            a.K() == b.K() &&
                            a.J() == b.J() &&
                            a.H() == b.H() &&
                            a.E() == b.E()
                }

                // Kotlin's == gives true only when both sides are null, and otherwise calls
                // a.equals(b).
                return a == b
            }

            override fun hashCode(a: Any?): Int {
                if (a !is yq8) {
                    // A null value hashes to 0.
                    return a?.hashCode() ?: 0
                }

                var result = a.l().hashCode()
                result = 31 * result + a.m().hashCode()
                // G, B, r and k may be null and hash to 0, in line with equals treating two nulls
                // as equal.
                result = 31 * result + (a.G()?.hashCode() ?: 0)
                result = 31 * result + (a.B()?.hashCode() ?: 0)
                result = 31 * result + (a.r()?.hashCode() ?: 0)
                result = 31 * result + a.j().hashCode()
                result = 31 * result + (a.k()?.hashCode() ?: 0)
                result = 31 * result + a.O().hashCode()
                result = 31 * result + a.x().hashCode()
                result = 31 * result + a.g().hashCode()
                result = 31 * result + a.h().hashCode()
                result = 31 * result + a.i().hashCode()
                result = 31 * result + a.I().hashCode()
                result = 31 * result + a.C().hashCode()
                result = 31 * result + a.s().hashCode()
                result = 31 * result + a.D().hashCode()
                result = 31 * result + a.K().hashCode()
                result = 31 * result + a.J().hashCode()
                result = 31 * result + a.H().hashCode()
                result = 31 * result + a.E().hashCode()
                return result
            }
        }

    /**
     * Returns the same instance on every call.
     */
    fun getComparator(): mm6 {
        return EQUALITY_COMPARATOR
    }
}
