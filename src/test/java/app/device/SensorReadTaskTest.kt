/*
 * Checks SensorReadTask on Robolectric's SensorManager. With high rate on, it registers a
 * listener, returns the first event's values and unregisters. A silent sensor is waited on once
 * plus once per retry, with a backoff pause between waits, and answers empty. With high rate off,
 * nothing is sampled.
 */
package app.device

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class SensorReadTaskTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()

    /**
     * Only high rate, retries, timeout and backoff vary; the other SamplingConfig fields stay
     * fixed.
     */
    private fun task(highRate: Boolean, retries: Int, timeout: Long, backoff: Int) = SensorReadTask(
            SensorCollector(manager, SamplingConfig(true, 0, 1, 1, highRate, timeout, retries, backoff, false, false, 0, 0, false)), sensor)

    @Test
    fun highRateSamplesTheSensor() {
        // A second thread waits until the task has registered its listener, then delivers one
        // event with the values 1 and 2.
        Thread {
            while (shadowOf(manager).listeners.isEmpty()) Thread.sleep(5)
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(1f, 2f)).build())
        }.start()
        assertEquals(listOf(1f, 2f), task(true, 0, 5000, 0).call())
        assertTrue(shadowOf(manager).listeners.isEmpty())
    }

    @Test
    fun silentSensorIsTriedWithRetriesTimeoutAndBackoff() {
        val start = System.nanoTime()
        assertEquals(emptyList<Float>(), task(true, 2, 40, 30).call())
        // Three waits of 40 ms and two pauses of 30 ms.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 180)
        assertTrue(shadowOf(manager).listeners.isEmpty())
    }

    @Test
    fun withoutHighRateNothingIsSampled() {
        assertEquals(emptyList<Float>(), task(false, 2, 5000, 0).call())
    }
}
