/*
 * Holds the app's SharedPreferences and its editor once setup has bound them, and keeps the app
 * UUID there.
 */
package storage

import android.content.SharedPreferences

object SpUtils {
    private const val UUID_KEY = "uuid"

    lateinit var preference: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    fun getUuid(): String = preference.getString(UUID_KEY, "") ?: ""

    fun setUuid(uuid: String) {
        editor.putString(UUID_KEY, uuid).apply()
    }
}
