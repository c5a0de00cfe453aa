/*
 * Maps the telephony manager's data state constant to the matching DataState object.
 */
package app.device

import android.telephony.TelephonyManager

class DataStateProvider(
        private val holder: TelephonyHolder,
) : () -> DataState
{
    override fun invoke(): DataState = holder.run {
        // A null telephony manager throws at the !!, and any constant outside the seven listed
        // throws a plain Exception.
        when (telephonyManager!!.dataState) {
            TelephonyManager.DATA_UNKNOWN -> DataUnknown

            TelephonyManager.DATA_DISCONNECTED -> DataDisconnected

            TelephonyManager.DATA_CONNECTING -> DataConnecting

            TelephonyManager.DATA_CONNECTED -> DataConnected

            TelephonyManager.DATA_SUSPENDED -> DataSuspended

            TelephonyManager.DATA_DISCONNECTING -> DataDisconnecting

            TelephonyManager.DATA_HANDOVER_IN_PROGRESS -> DataHandoverInProgress

            else -> throw Exception(/*Not expected exception*/)
        }
    }
}
