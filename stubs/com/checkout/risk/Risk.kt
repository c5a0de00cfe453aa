/*
 * Stand-in for Checkout.com's Risk SDK (risk service, not served), under the obfuscated names the
 * app calls: r_2 the environment, q_2 the configuration (public key, environment), p_2 the risk
 * session (b.a makes one, e publishes the device data) and o_2 the publish result (b_2 success
 * holding the device session id, a_2 failure). Plain: no data leaves the device; a session with a
 * non-blank public key succeeds with a device session id made for it, a blank key fails.
 */
package com.checkout.risk

import android.content.Context
import java.util.UUID

enum class r_2 { SANDBOX, PRODUCTION }

class q_2(val publicKey: String, val environment: r_2)

class p_2 private constructor(private val config: q_2) {
    private val deviceSessionId = "dsid_" + UUID.randomUUID().toString().replace("-", "")

    fun e(): o_2 = if (config.publicKey.isBlank()) o_2.a_2 else o_2.b_2(deviceSessionId)

    companion object b {
        fun a(context: Context, config: q_2): p_2? = p_2(config)
    }
}

sealed class o_2 {
    class b_2(private val deviceSessionId: String) : o_2() {
        fun a(): String = deviceSessionId
    }

    object a_2 : o_2()
}
