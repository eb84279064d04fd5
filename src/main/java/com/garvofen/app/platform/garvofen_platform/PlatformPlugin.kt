package com.garvofen.app.platform.garvofen_platform

import app.applist.AppListHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * The platform plug-in that the engine loads. It hands the engine's and the activity's attach and
 * detach on to the app list and to the notification-listener helper.
 */
class PlatformPlugin : FlutterPlugin, ActivityAware {
    private val appListHelper = AppListHelper()
    private val notificationListenerServiceHelper = NotificationListenerServiceHelper()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appListHelper.onAttachedToEngine(binding)
        notificationListenerServiceHelper.attachToEngine(binding)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appListHelper.onDetachedFromEngine()
        notificationListenerServiceHelper.detachFromEngine()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        appListHelper.onAttachedToActivity(binding)
        notificationListenerServiceHelper.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        appListHelper.onDetachedFromActivity()
        notificationListenerServiceHelper.onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }
}
