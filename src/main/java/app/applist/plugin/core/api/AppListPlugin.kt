package app.applist.plugin.core.api

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * A part of the platform plug-in, handed the engine's and the activity's attach and detach.
 */
interface AppListPlugin {
    fun attachToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding)

    fun detachFromEngine()

    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
