/*
 * Success wraps parsed data, and Error carries a message plus an optional status code.
 */
package com.syrivan.app.data.remote

sealed class RemoteResult<out T> {
    data class Success<T>(val data: T) : RemoteResult<T>()
    data class Error(val message: String, val code: Int? = null) : RemoteResult<Nothing>()
}
