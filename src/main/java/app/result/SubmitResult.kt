/*
 * Reply of a report submission that was accepted.
 */
package app.result

data class SubmitResult(val reply: String)
