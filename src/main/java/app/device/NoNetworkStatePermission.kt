/*
 * Error of VpnTransportCheck when the network state can't be read for lack of permission.
 */
package app.device

object NoNetworkStatePermission
