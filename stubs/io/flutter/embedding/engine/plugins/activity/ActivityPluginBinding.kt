/*
 * Stand-in for Flutter's ActivityPluginBinding (the Flutter engine is not served).
 */
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)
