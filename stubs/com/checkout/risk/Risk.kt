/*
 * Stand-in for Checkout.com's Risk SDK (risk service, not served): RiskEnvironment, RiskConfig
 * (public key, environment), Risk (getInstance makes one, publishData publishes the device data)
 * and PublishDataResult (Success holding the device session id, or PublishFailure). Plain: no
 * data leaves the device; a session with a non-blank public key succeeds with a device session id
 * made for it, a blank key fails.
 */
package com.checkout.risk

import android.content.Context
import java.util.UUID

enum class RiskEnvironment { SANDBOX, PRODUCTION }

class RiskConfig(val publicKey: String, val environment: RiskEnvironment)

class Risk private constructor(private val config: RiskConfig) {
    private val deviceSessionId = "dsid_" + UUID.randomUUID().toString().replace("-", "")

    suspend fun publishData(): PublishDataResult =
        if (config.publicKey.isBlank()) PublishDataResult.PublishFailure else PublishDataResult.Success(deviceSessionId)

    companion object {
        suspend fun getInstance(context: Context, config: RiskConfig): Risk? = Risk(config)
    }
}

sealed class PublishDataResult {
    class Success(val deviceSessionId: String) : PublishDataResult()

    object PublishFailure : PublishDataResult()
}
