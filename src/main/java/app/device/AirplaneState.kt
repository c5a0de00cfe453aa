/*
 * Error of CellularNetworkCheck when the network state can't be read for lack of permission.
 */
package app.device

object AirplaneState
