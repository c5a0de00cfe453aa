/*
 * Immutable wrapper that keeps one Android SensorManager reference supplied by its constructor.
 */
package app.device;

import android.hardware.SensorManager;

public final class SensorManagerHolder
{
    public final SensorManager sensorManager;
    public SensorManagerHolder(SensorManager sensorManager)
    {
        this.sensorManager = sensorManager;
    }
}
