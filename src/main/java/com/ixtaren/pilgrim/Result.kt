/*
 * A two-case result type where Ok carries a value and Err carries an error; callers test isOk or
 * isErr, then unwrap one side through an accessor that falls back to null, a default or a thrown
 * exception.
 */
package com.ixtaren.pilgrim

/**
 * This is a typecast-safe Either type: [Ok] holds a value, [Err] holds an error.
 */
sealed class Result<out T, out E> {

    val isOk: Boolean get() = this is Ok<*, *>
    val isErr: Boolean get() = this is Err<*, *>

    /**
     * Throws a NullPointerException for an Err, and also for an Ok holding null, so a returned
     * value is never null.
     */
    val result: T get() = when {
        this.isOk -> (this as Ok).value
        else -> throw NullPointerException("Check Result.isOk() before calling this method!")
    } ?: throw NullPointerException()

    fun getOrThrow(toThrow: RuntimeException): T {
        return when {
            this.isOk -> (this as Ok).value
            else -> throw toThrow
        }
    }

    fun getOrElse(defaultValue: @UnsafeVariance T): T {
        return when (this) {
            is Ok -> this.value
            else -> defaultValue
        }
    }

    fun getOrNull(): T? {
        return when {
            isOk -> (this as Ok).value
            else -> null
        }
    }

    fun getErr(): E? {
        return when {
            isErr -> (this as Err).value
            else -> null
        }
    }

    class Ok<out T, out U>(val value: T): Result<T, U>()
    class Err<out T, out U>(val value: U): Result<T, U>()
}
