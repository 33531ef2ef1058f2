/*
 * Helpers over LegacyResult: succeeded needs a Success with non-null data; successOr returns the
 * fallback for Error, Loading or null data; the builders create each state.
 */
@file:JvmName("LegacyResultKt")

package com.quanovia.quanovia.data.model

val LegacyResult<*>.succeeded: Boolean
    get() = this is LegacyResult.Success<*> && data != null

fun <T> LegacyResult<T>.successOr(fallback: T): T {
    return (this as? LegacyResult.Success<T>)?.data ?: fallback
}

fun <T> success(data: T): LegacyResult.Success<T> = LegacyResult.Success(data)
fun error(exception: Exception): LegacyResult.Error = LegacyResult.Error(exception)
fun loading(): LegacyResult.Loading = LegacyResult.Loading
