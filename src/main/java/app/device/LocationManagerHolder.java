/*
 * Immutable wrapper that keeps one LocationManager reference supplied by its constructor.
 */
package app.device;

import android.location.LocationManager;

public final class LocationManagerHolder
{
    public final LocationManager locationManager;
    public LocationManagerHolder(LocationManager locationManager)
    {
        this.locationManager = locationManager;
    }
}
