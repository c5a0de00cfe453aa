/*
 * Immutable wrapper that keeps one Geocoder reference supplied by its constructor.
 */
package app.device;

import android.location.Geocoder;

public final class GeocoderHolder
{
    public final Geocoder geocoder;
    public GeocoderHolder(Geocoder geocoder)
    {
        this.geocoder = geocoder;
    }
}
