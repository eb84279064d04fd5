/*
 * Tells Flutter whether this app's package has notification listener access, and opens the system
 * screen where that access is granted. A method channel handles the call that opens the settings
 * screen. An event channel pushes a Boolean when a Dart listener subscribes and again on every
 * activity resume. The check reads the secure setting that lists enabled listeners, so it needs an
 * attached activity; without one, the stream gets an error event instead. attachToEngine must run
 * before detachFromEngine, because both use the lateinit channels.
 */
package com.garvofen.app.platform.garvofen_platform

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.applist.plugin.core.api.AppListPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class NotificationListenerServiceHelper : AppListPlugin {

    private lateinit var channel: MethodChannel

    private lateinit var notificationServiceEnabledChannel: EventChannel

    /**
     * Set only while a Dart listener is subscribed; sendEnabledState does nothing while this is
     * null.
     */
    private var eventSink: EventChannel.EventSink? = null

    /**
     * Null before onAttachedToActivity and after onDetachedFromActivity; the enabled check throws
     * then, and openNotificationSettings silently does nothing.
     */
    private var activity: Activity? = null

    private var lifecycle: Lifecycle? = null

    /**
     * Kept so onDetachedFromActivity can remove this same observer instance from the stored
     * lifecycle.
     */
    private var resumeObserver: LifecycleObserver? = null

    override fun detachFromEngine() {
        channel.setMethodCallHandler(null)
        notificationServiceEnabledChannel.setStreamHandler(null)
    }

    override fun attachToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "NotificationListenerServiceHelper"
        )
        notificationServiceEnabledChannel = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "NotificationListenerEnabledChannel"
        )

        notificationServiceEnabledChannel.setStreamHandler(object : EventChannel.StreamHandler {

            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                eventSink = events
                // Pushes the current state at once, so a new subscriber does not wait for the next
                // resume.
                sendEnabledState()
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }

        })


        channel.setMethodCallHandler { call, result ->
            when (call.method) {

                // Notification channel methods
                "openNotificationsSettings" -> {
                    openNotificationSettings()
                    // Replies success even when no activity is attached and nothing opens.
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }

    private fun sendEnabledState() {
        eventSink?.let { eventSink ->
            try {
                eventSink.success(isNotificationListenerEnabled())
            } catch (e: IllegalStateException) {
                // Only the missing-activity throw is caught here; it becomes an error event
                // carrying its message.
                eventSink.error("IllegalStateException", e.message, null)
            }
        }
    }

    private fun isNotificationListenerEnabled(): Boolean {
        val activity = this.activity
            ?: throw IllegalStateException("Activity is not attached")
        val pkgName = activity.packageName
        val flat = Settings.Secure.getString(
            activity.contentResolver,
            "enabled_notification_listeners"
        )
        if (!TextUtils.isEmpty(flat)) {
            // dropLastWhile removes only trailing empty pieces; an empty piece in the middle has
            // no '/', so unflattenFromString returns null for it and the loop skips it.
            val names = flat.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    // Matches on package alone, so any listener class of this app counts. For
                    // example, with pkgName "com.example", the entry
                    // "com.example/com.example.Listener" returns true.
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        // Also reached when the setting is null or empty, since that case skips the loop.
        return false
    }

    private fun openNotificationSettings() {
        activity?.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity

        // Re-send the enabled state each time the activity resumes
        val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        // Returning from the settings screen resumes the activity, so a changed setting reaches
        // the listener here. Detach removes the observer again.
        resumeObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            private fun onActivityResumed() {
                sendEnabledState()
            }
        }
        lifecycle.addObserver(resumeObserver!!)
        this.lifecycle = lifecycle
    }

    override fun onDetachedFromActivity() {
        resumeObserver?.let { lifecycle?.removeObserver(it) }
        // From here until the next attach, each state push sends the error event instead of a
        // Boolean.
        activity = null
    }

}
