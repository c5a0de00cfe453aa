/*
 * The telephony manager's data connection states, one object each.
 */
package app.device

sealed interface DataState

object DataUnknown : DataState

object DataDisconnected : DataState

object DataConnecting : DataState

object DataConnected : DataState

object DataSuspended : DataState

object DataDisconnecting : DataState

object DataHandoverInProgress : DataState
