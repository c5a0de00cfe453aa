/*
 * Reports whether the active network carries VPN transport, or returns
 * Err(NoNetworkStatePermission) when the network-state permission is missing.
 */
package app.device

import android.Manifest
import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat

class VpnTransportCheck(
        private val source: NetworkHolder,
) : () -> Outcome<Boolean, NoNetworkStatePermission> {
    override fun invoke(): Outcome<Boolean, NoNetworkStatePermission> = source.run{
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            Err(NoNetworkStatePermission)
        } else {
            connectivityManager!!.run {

                // With the permission granted, a missing connectivity manager, active network or
                // capabilities object throws at the !! rather than returning an Err.
                val activeNetwork = this.activeNetwork!!
                val networkCapabilities = getNetworkCapabilities(activeNetwork)!!

                Ok(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            }
        }
    }
}
