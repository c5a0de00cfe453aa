/*
 * Immutable wrapper that keeps one TelephonyManager reference supplied by its constructor.
 */
package app.device;

import android.telephony.TelephonyManager;

public final class TelephonyHolder
{
    public final TelephonyManager telephonyManager;
    public TelephonyHolder(TelephonyManager telephonyManager)
    {
        this.telephonyManager = telephonyManager;
    }
}
