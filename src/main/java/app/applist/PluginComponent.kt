package app.applist

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * A part of the platform plug-in, handed the engine's and the activity's attach and detach.
 */
interface PluginComponent {
    fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding)

    fun onDetachedFromEngine()

    fun onAttachedToActivity(binding: ActivityPluginBinding) {}

    fun onDetachedFromActivity() {}
}
