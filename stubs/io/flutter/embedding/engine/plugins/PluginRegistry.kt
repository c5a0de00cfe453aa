/*
 * Stand-in for the Flutter engine's plug-in registry (the Flutter engine is not served): an added
 * plug-in is attached to the engine at once, and to the activity while one is attached.
 */
package io.flutter.embedding.engine.plugins

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = mutableListOf<FlutterPlugin>()
    private var activityBinding: ActivityPluginBinding? = null

    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun attachToActivity(activity: Activity) {
        val newBinding = ActivityPluginBinding(activity)
        activityBinding = newBinding
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(newBinding) }
    }

    fun detachFromActivity() {
        activityBinding = null
        plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
