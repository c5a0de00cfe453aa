/*
 * Immutable wrapper that keeps one ActivityManager reference supplied by its constructor.
 */
package app.device;

import android.app.ActivityManager;

public final class ActivityManagerHolder
{
    public final ActivityManager activityManager;
    public ActivityManagerHolder(ActivityManager activityManager)
    {
        this.activityManager = activityManager;
    }
}
