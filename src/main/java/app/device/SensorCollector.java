/*
 * Samples sensors through the SensorManager with the settings of its config. Call sample off the
 * main thread: it waits for the reading.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

public final class SensorCollector {
    public final SensorManager sensorManager;
    public final SamplingConfig config;

    public SensorCollector(SensorManager sensorManager, SamplingConfig config) {
        this.sensorManager = sensorManager;
        this.config = config;
    }

    /**
     * Waits up to timeoutMillis for one reading of the sensor, trying again up to retries more
     * times with backoff milliseconds between tries. Answers the reading's values, or an empty
     * list when none came.
     */
    public static List<Float> sample(SensorCollector owner, Sensor sensor, int retries, long timeoutMillis, int backoff) {
        try {
            for (int attempt = 0; attempt <= retries; attempt++) {
                if (attempt > 0) {
                    Thread.sleep(backoff);
                }
                ArrayBlockingQueue<float[]> readings = new ArrayBlockingQueue<>(1);
                SensorEventListener listener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        readings.offer(event.values.clone());
                    }

                    @Override
                    public void onAccuracyChanged(Sensor s, int accuracy) {}
                };
                owner.sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                float[] values;
                try {
                    values = readings.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                } finally {
                    owner.sensorManager.unregisterListener(listener);
                }
                if (values != null) {
                    List<Float> sample = new ArrayList<>();
                    for (float v : values) {
                        sample.add(v);
                    }
                    return sample;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return CollectionsKt.emptyList();
    }
}
