package com.daldevio.base.utility

/**
 * Represents a value of one of two possible types (a disjoint union).
 * An instance of [Either] is an instance of either [Either.Left] or [Either.Right]
 * Used to represent the result of a function that can encounter an error along the way,
 * with [Either.Left] usually containing an error and [Either.Right] containing a [success value][B]
 */
sealed class Either<out A, out B> {

    companion object {

        /**
         * These helpers fix the left type to Throwable. Left and Right can still be built directly
         * with any types.
         */
        fun <V> success(v: V): Either<Throwable, V> = Right(v)

        fun <V> failure(e: Throwable): Either<Throwable, V> = Left(e)
    }

    /**
     * Left and Right are plain classes without value equality. Two instances holding equal values
     * are not equal.
     */
    class Left<out A, out B>(val value: A): Either<A, B>()

    class Right<out A, out B>(val value: B): Either<A, B>()

}
