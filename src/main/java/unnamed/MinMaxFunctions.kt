/*
 * Runs the function held by a binary operation on two Ints, and wraps min and max as operations.
 */
package unnamed

import kotlin.math.max
import kotlin.math.min

/**
 * For example, min with 3 and 5 gives 3.
 */
fun applyBinaryOp(operation: BinaryOperation, a: Int, b: Int): Int = operation.function.invoke(a,b)

val minFunction: IntBinaryOperation = IntBinaryOperation(::min)
val maxFunction: IntBinaryOperation = IntBinaryOperation(::max)
