/*
 * Models an outcome as one of three states: Success holding data, Error holding an exception, or
 * the single Loading object, each labelled by toString.
 */
package com.quanovia.quanovia.data.model

sealed class LegacyResult<out R> {
    data class Success<out T>(val data: T) : LegacyResult<T>()
    data class Error(val exception: Exception) : LegacyResult<Nothing>()
    object Loading : LegacyResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[record=$exception]"
            Loading -> "Loading"
        }
    }
}
