/*
 * Holds the channel for native-to-Dart calls, which MainActivity sets when the engine is
 * configured, so code outside the activity can call into Dart.
 */
package bridge

import io.flutter.plugin.common.MethodChannel

object DartChannel {
    private var channel: MethodChannel? = null

    @JvmStatic
    fun setChannel(channel: MethodChannel?) {
        this.channel = channel
    }

    @JvmStatic
    fun getChannel(): MethodChannel? = channel
}
