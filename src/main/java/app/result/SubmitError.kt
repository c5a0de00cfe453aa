/*
 * Why a report submission failed: it ran out of time, or anything else went wrong.
 */
package app.result

sealed class SubmitError

class TimeoutError : SubmitError()

data class UnexpectedError(val message: String) : SubmitError()
