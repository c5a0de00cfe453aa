/*
 * Looks up the activity manager system service from the context, returning null when the service
 * is unavailable.
 */
package app.device

import android.app.ActivityManager
import android.content.Context

class ActivityManagerProvider(private val context: Context) : () -> ActivityManager? {
    override fun invoke(): ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
}
