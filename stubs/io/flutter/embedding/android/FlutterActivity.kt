/*
 * Stand-in for Flutter's FlutterActivity (the Flutter engine is not served): an activity and a
 * LifecycleOwner whose onCreate makes the engine, hands it to configureFlutterEngine and attaches
 * the engine's plug-ins to the activity.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    var flutterEngine: FlutterEngine? = null
        private set

    val context: Context
        get() = this

    val activity: Activity
        get() = this

    /**
     * Empty in this stub, so only the plug-ins that a subclass adds get registered, whereas
     * Flutter's default registers the app's generated plug-ins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike Flutter, no Flutter view is set and no Dart code runs.
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        flutterEngine?.plugins?.detachFromActivity()
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
