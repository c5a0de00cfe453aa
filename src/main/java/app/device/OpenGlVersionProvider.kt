/*
 * Reads the OpenGL ES version string from the activity manager's device configuration.
 */
package app.device

class OpenGlVersionProvider(private val holder: ActivityManagerHolder): () -> String {
    override fun invoke(): String = holder.run{
        activityManager!!.deviceConfigurationInfo.glEsVersion
    }
}
