/*
 * Returns the ID of the JVM's current default time zone, ignoring the context.
 */
package app.device

import java.util.TimeZone

internal object DefaultTimeZoneId : (CollectionContext) -> String  {
    override fun invoke(_holder: CollectionContext): String = TimeZone.getDefault().id
}
