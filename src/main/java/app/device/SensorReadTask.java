/*
 * Callable that samples one sensor for a SensorCollector, taking its retry, timeout and backoff
 * values from the owner's config.
 */
package app.device;

import android.hardware.Sensor;

import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

public final class SensorReadTask implements Callable {
    public final SensorCollector owner;

    public final Sensor sensor;

    public SensorReadTask(SensorCollector owner, Sensor sensor)
    {
        this.owner = owner;
        this.sensor = sensor;
    }

    @Override
    public Object call()
    {
        // The config is read at call time, not at construction; when highRate is false, no
        // sampling happens and the result is an empty list.
        if (!owner.config.highRate)
        {
            return CollectionsKt.emptyList();
        }

        return SensorCollector.sample(owner, sensor, owner.config.retries, owner.config.timeoutMillis, owner.config.backoff);
    }
}
