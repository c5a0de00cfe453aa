/*
 * Immutable wrapper that keeps a Context and its ConnectivityManager, both supplied by the
 * constructor.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkHolder
{
    public final Context context;
    public final ConnectivityManager connectivityManager;
    public NetworkHolder(Context context, ConnectivityManager connectivityManager)
    {
        this.context = context;
        this.connectivityManager = connectivityManager;
    }
}
