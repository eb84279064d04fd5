/*
 * Connects a Flutter app to a native notification service in both directions. Dart calls on the
 * "notification_service" method channel are forwarded to NotificationServiceKt functions, with the
 * attached activity as context. Data comes back as broadcasts: each action has a receiver that
 * unpacks the intent extras and pushes lists or maps into the sink of the matching event channel.
 * Receivers are registered on the activity in onAttachedToActivity and removed in
 * onDetachedFromActivity. Sinks exist only while Dart listens, so events sent at other times are
 * dropped.
 */
package app.notification

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import app.common.log.logTag
import app.notification.dto.NotificationDto
import com.tripleacode.service.notification.NotificationService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class NotificationPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var notificationSettingsChannel: EventChannel
    private lateinit var activeNotificationChannel: EventChannel
    private lateinit var addedNotificationsChannel: EventChannel
    private lateinit var removedNotificationsChannel: EventChannel
    /**
     * Each sink is non-null only between onListen and onCancel of its event channel. Receivers
     * reach it through ?., so a broadcast that arrives with no Dart listener is silently
     * discarded.
     */
    private var notificationSettingsSink: EventChannel.EventSink? = null
    private var activeNotificationsSink: EventChannel.EventSink? = null
    private var addedNotificationsSink: EventChannel.EventSink? = null
    private var removedNotificationsSink: EventChannel.EventSink? = null
    /**
     * Set on attach and cleared on detach. It is both the context the receivers are registered on
     * and the context passed to every service call in onMethodCall.
     */
    private var activity: Activity? = null

    /**
     * Fires when the user taps the stop action on the foreground notification. The "start" branch
     * builds that action as a broadcast PendingIntent for "ACTION_STOP". This receiver only
     * finishes the activity and leaves the task in place.
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("GarvofenPlugin", "receive ACTION_STOP")
            if (intent?.action == "ACTION_STOP") {
                activity?.finish()
            }
        }
    }

    private val notificationSettingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The array extra is turned into a List before it is sent. An intent without
            // "disabledPackages" produces no event.
            intent.getStringArrayExtra("disabledPackages")?.let { packages ->
                notificationSettingsSink?.success(packages.toList())
            }
        }
    }

    private val activeNotificationsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Each parcelable is cast to NotificationDto, so any other parcelable type in the
            // array throws ClassCastException. A missing extra or an empty array sends nothing, so
            // Dart never gets an empty list from here. For example, an array of 3 DTOs becomes one
            // event holding a list of 3 maps.
            intent.getParcelableArrayExtra("activeNotification") ?.map { it as NotificationDto}?.toTypedArray().let { activeNotifications ->
                if (activeNotifications != null && activeNotifications.isNotEmpty()) {
                    activeNotificationsSink?.success(activeNotifications.map { it.toMap() })
                }
            }
        }
    }
    private val addedNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The removed receiver reads the same "notification" key. The two receivers are told
            // apart only by the action they are registered for.
            intent.getParcelableExtra<NotificationDto>("notification")?.let { notification ->
                    Log.d(logTag(), "Received the added notification in plugin")
                addedNotificationsSink?.success(notification.toMap())
            }
        }
    }

    private val removedNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            intent.getParcelableExtra<NotificationDto>("notification")?.let { notification ->
                    Log.d(logTag(), "Received the removed notification in plugin")
                removedNotificationsSink?.success(notification.toMap())
            }
        }
    }

    /**
     * Each unregister call has its own try because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered. If one call fails, the rest
     * still run.
     */
    override fun onDetachedFromActivity() {
        try {
            activity?.unregisterReceiver(stopReceiver)

        } catch (_ : IllegalArgumentException) {
        }
        try {
            activity?.unregisterReceiver(notificationSettingsReceiver)

        } catch (_ : IllegalArgumentException) {
        }

        try {
            activity?.unregisterReceiver(addedNotificationReceiver)

        } catch (_ : IllegalArgumentException) {
        }
        try {
            activity?.unregisterReceiver(removedNotificationReceiver)

        } catch (_ : IllegalArgumentException) {
        }
        try {
            activity?.unregisterReceiver(activeNotificationsReceiver)

        } catch (_ : IllegalArgumentException) {
        }

        try {
            activity?.unregisterReceiver(exitReceiver)

        } catch (_ : IllegalArgumentException) {
        }
        // After this, receivers that call activity?. do nothing, and onMethodCall throws until an
        // activity is attached again.
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change also tears down every receiver.
        // onReattachedToActivityForConfigChanges then registers them again on the new activity.
        onDetachedFromActivity()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The activity is assigned before any receiver is registered, so a broadcast delivered
        // straight after registration already sees it.
        activity = binding.activity
        registerLocalReceiver(
            binding.activity,
            stopReceiver,
            IntentFilter("ACTION_STOP")
        )
        registerLocalReceiver(
            binding.activity,
            notificationSettingsReceiver,
            IntentFilter("com.garvofen.service.notification.ACTION_NOTIFICATION_SETTINGS"),
        )
        registerLocalReceiver(
            binding.activity,
            addedNotificationReceiver,
            IntentFilter("com.garvofen.service.notification.ACTION_NOTIFICATION_ADDED"),
        )
        registerLocalReceiver(
            binding.activity,
            removedNotificationReceiver,
            IntentFilter("com.garvofen.service.notification.ACTION_NOTIFICATION_REMOVED"),
        )
        registerLocalReceiver(
            binding.activity,
            activeNotificationsReceiver,
            IntentFilter("com.garvofen.service.notification.ACTION_ACTIVE_NOTIFICATIONS"),
        )
        registerLocalReceiver(
            binding.activity,
            exitReceiver,
            IntentFilter("com.garvofen.service.notification.ACTION_EXIT"),
        )
    }

    private fun registerLocalReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // From API 33 the RECEIVER_NOT_EXPORTED flag is available. Apps targeting Android 14 must
        // pass an export flag when registering at runtime, or registration throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Below Android 13 a receiver is kept to this app by a signature permission that only
            // this app holds (declared in the manifest).
            context.registerReceiver(receiver, filter, "${context.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel names here and below must match the names used on the Dart side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "notification_service")
        channel.setMethodCallHandler(this)

        notificationSettingsChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "notificationService/notificationSettings")
        notificationSettingsChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                notificationSettingsSink = null;
            }
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                notificationSettingsSink = eventSink
                // Requests a fresh settings broadcast as soon as Dart subscribes, so a new
                // listener gets the current state through notificationSettingsReceiver right away.
                // It uses applicationContext, so it does not depend on an attached activity.
                NotificationServiceKt.broadcastNotificationSettings(NotificationService, flutterPluginBinding.applicationContext)
            }
        })
        activeNotificationChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "notificationService/activeNotifications")
        activeNotificationChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                activeNotificationsSink = null;
            }
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                activeNotificationsSink = eventSink
                // Replays the current active notifications to a new listener. If there are none,
                // activeNotificationsReceiver sends nothing.
                NotificationServiceKt.broadcastActiveNotifications(NotificationService, flutterPluginBinding.applicationContext)
            }
        })
        addedNotificationsChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "notificationService/notificationAdded")
        addedNotificationsChannel.setStreamHandler(object: EventChannel.StreamHandler {
                override fun onCancel(arguments: Any?) {
                    addedNotificationsSink = null;
                }
                override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                    // There is no replay here: Dart only receives notifications added after it
                    // subscribes. The removed stream below works the same way.
                    addedNotificationsSink = eventSink
                }
            })
        removedNotificationsChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "notificationService/notificationRemoved")
        removedNotificationsChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                removedNotificationsSink = null;
            }
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                removedNotificationsSink = eventSink
            }
        })
    }

    /**
     * Property initializers run at construction, so this receiver exists before
     * onAttachedToActivity registers it, even though it is declared further down. Any intent with
     * the exit action closes the activity and removes its task; no extras are read.
     */
    private val exitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            activity?.finishAndRemoveTask()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops Dart calls from reaching onMethodCall once the engine detaches.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Every method, including unknown ones, requires an attached activity. Without one, the
        // call throws instead of replying through result.
        val activity = this.activity ?: throw IllegalStateException("Activity must not be null")

        Log.d("Notification", "Method call ${call.method}")
        when (call.method) {
            "updateForegroundServiceNotification" -> {
                // The !! means a missing argument throws NullPointerException out of the handler
                // rather than replying with result.error.
                val title = call.argument<String>("title")!!
                val message = call.argument<String>("message")!!
                NotificationServiceKt.updateForegroundServiceNotification(NotificationService, activity, title, message)
                result.success(null)
            }

            "dismissNotification" -> {
                val notificationKey = call.argument<String>("notificationKey")!!
                NotificationServiceKt.dismissNotifications(NotificationService, activity, notificationKey)
                result.success(null)
            }

            "stop" -> {
                NotificationServiceKt.stopForegroundService(NotificationService, activity)
                result.success(null)
            }

            "start" -> {
                // Tapping the foreground notification relaunches this same activity class.
                // FLAG_IMMUTABLE stops the notification host from changing the intent.
                val notificationIntent = Intent(activity, activity::class.java)
                val pendingIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
                try {
                    val title = call.argument<String>("title")!!
                    val message = call.argument<String>("message")!!
                    // This is an implicit broadcast that carries only the action. With request
                    // code 0 and the same action, each "start" call resolves to the same
                    // PendingIntent.
                    val stopIntent = Intent("ACTION_STOP")
                    val stopAction = PendingIntent.getBroadcast(activity, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)
                    NotificationServiceKt.startForegroundService(
                        NotificationService,
                        activity,
                        pendingIntent,
                        stopAction,
                        title,
                        message
                    )
                    result.success(null)
                } catch (e: Exception) {
                    result.error(e.toString(), e.message, e.stackTraceToString())
                }
            }

            "setNotificationFilter" -> {
                val packageName = call.argument<String>("packageName")!!
                // Unlike packageName, enable may be null and is passed on unchanged.
                val enable = call.argument<Boolean>("enable")
                // The reply goes out before setNotificationFilter runs, so the Dart future
                // completes without waiting for the service call.
                result.success(null)
                NotificationServiceKt.setNotificationFilter(NotificationService, activity, packageName, enable)
            }

            "getActiveNotifications" -> {
                // The result is not returned here. The notifications arrive later through
                // activeNotificationsReceiver on the activeNotifications event channel, and only
                // if that stream has a listener and the list is non-empty.
                NotificationServiceKt.broadcastActiveNotifications(NotificationService, activity)
                result.success(null)
            }

            "stopAndExit" -> {
                // Same effect as exitReceiver, but started from Dart instead of a broadcast.
                activity.finishAndRemoveTask()
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
