/*
 * Value-or-error of one step: Ok holds the value, Err the error.
 */
package app.device

import android.util.Log

sealed interface Outcome<out T, out E>

data class Ok<out T>(val value: T) : Outcome<T, Nothing>

data class Err<out E>(val error: E) : Outcome<Nothing, E>

fun <T> Result<T>.toOutcome(): Outcome<T, Throwable> = fold({ Ok(it) }, { Err(it) })

fun <T, E> Outcome<T, E>.unwrapOr(default: T): T = when (this) {
    is Ok -> value
    is Err -> default
}

/** Logs the error of an Err and answers the outcome unchanged. */
fun <T, E : Throwable> Outcome<T, E>.logFailure(): Outcome<T, E> = apply {
    if (this is Err) Log.w("Outcome", error)
}

fun <T, E> Outcome<Outcome<T, E>, E>.flatten(): Outcome<T, E> = when (this) {
    is Ok -> value
    is Err -> this
}
