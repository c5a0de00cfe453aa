/*
 * Fetches the sensor service from the context; the !! makes a missing service throw instead of
 * returning null.
 */
package app.device

import android.content.Context
import android.hardware.SensorManager

class SensorManagerProvider(private val context: Context) : (CollectionContext) -> SensorManager? {
    override fun invoke(_holder: CollectionContext): SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE)!! as SensorManager
}
