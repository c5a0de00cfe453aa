/*
 * Calls payment_plugin on the engine: checkoutConfig must answer a deviceSessionId that is
 * non-empty for a usable public key, in sandbox or production, and empty for a blank or missing
 * key, while isWebViewAvailable answers true.
 */
package payment.plugin

import com.garlelio.pocket.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentPluginTest {
    private val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor
    /**
     * The casts fail the test if the reply is not a map holding a string.
     */
    private fun session(args: Map<String, Any>) =
        (dart.call("payment_plugin", "checkoutConfig", args)!!.value as Map<*, *>)["deviceSessionId"] as String

    @Test
    fun checkoutConfigAnswersDeviceSessionId() {
        val sandbox = session(mapOf("publicKey" to "pk_sbox_1", "isDebug" to true))
        val production = session(mapOf("publicKey" to "pk_1"))
        assertNotEquals("", sandbox)
        assertNotEquals("", production)
        // A key of only a space counts as blank.
        assertEquals("", session(mapOf("publicKey" to " ")))
        assertEquals("", session(mapOf()))
    }

    @Test
    fun webViewAvailable() {
        assertEquals(true, dart.call("payment_plugin", "isWebViewAvailable")!!.value)
    }
}
