/*
 * Checks that HandlerRegistry.getHandler returns the very instance registered for a type, even
 * when types are registered out of order, and null for an unregistered type that lies between
 * them.
 */
package handler.registry

import handler.format.FormatHandler
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HandlerRegistryTest {
    /**
     * The anonymous handler carries only its type.
     */
    private fun handler(t: Int) = object : FormatHandler { override val type = t }

    @Test
    fun findsHandlerByItsTypeAndNullForOthers() {
        val high = handler(907)
        val low = handler(903) // registered after a higher type
        HandlerRegistry.register(high)
        HandlerRegistry.register(low)
        assertSame(high, HandlerRegistry.getHandler(907))
        assertSame(low, HandlerRegistry.getHandler(903))
        assertNull(HandlerRegistry.getHandler(905))
    }
}
