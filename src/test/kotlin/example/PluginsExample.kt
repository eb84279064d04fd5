/*
 * Runs every plug-in once under Robolectric and prints what the Dart side would see; it asserts
 * nothing. It first sets up an activity, a created notification service and an installed app
 * labelled Chat. It then attaches five plug-ins to one DartSide messenger and activity. Four
 * streams are listened to before any call, so events fired by the calls collect in their lists,
 * which are printed last. After the two notification calls, any service intents started so far are
 * handed to the service, so its part runs before the later calls.
 */
package example

import android.app.Activity
import app.notification.NotificationPlugin
import app.plugin.FlutterBluetoothPlugin
import com.garvofen.app.platform.garvofen_platform.PlatformPlugin
import mdns.discovery.MdnsDiscoveryPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.DartSide
import support.SystemSide
import support.installApp
import wakelock.pigeon.WakelockPlugin

/**
 * The example: builds an activity, attaches every plug-in that the engine loads to one messenger and
 * to the activity, then, as the Dart side, calls a method on each channel and listens to streams,
 * printing each reply and event.
 */
@RunWith(RobolectricTestRunner::class)
class PluginsExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val system = SystemSide()
        // The chat package exists so that setNotificationFilter and getIconFilePath have an
        // installed app, with a label and an icon, to refer to.
        installApp("com.example.chat", "Chat")
        val dart = DartSide(activity)
        listOf(NotificationPlugin(), MdnsDiscoveryPlugin(), FlutterBluetoothPlugin(), WakelockPlugin(), PlatformPlugin())
            .forEach(dart::attach)

        val settings = dart.listen("notificationService/notificationSettings")
        val running = dart.listen("com.tripleacode.service.mdns_service_discovery/running")
        val apps = dart.listen("AppListHelper/list")
        val listenerEnabled = dart.listen("NotificationListenerEnabledChannel")

        show("notification_service start", dart.call("notification_service", "start", mapOf("title" to "Garvofen", "message" to "Listening")))
        show("notification_service setNotificationFilter", dart.call("notification_service", "setNotificationFilter", mapOf("packageName" to "com.example.chat", "enable" to false)))
        system.deliverStartedIntents()
        show("mdns_service_discovery startDiscovery", dart.call("mdns_service_discovery", "startDiscovery", mapOf("serviceType" to "_http._tcp.")))
        show("flutter_bluetooth_plugin getPlatformVersion", dart.call("flutter_bluetooth_plugin", "getPlatformVersion"))
        // send hands back only a reply given before it returns, so a reply given later would print
        // as null.
        show("dev.flutter.pigeon.WakelockApi.toggle", dart.send("dev.flutter.pigeon.WakelockApi.toggle", hashMapOf("enable" to true)))
        show("dev.flutter.pigeon.WakelockApi.isEnabled", dart.send("dev.flutter.pigeon.WakelockApi.isEnabled", null))
        show("AppListHelper getIconFilePath", dart.call("AppListHelper", "getIconFilePath", mapOf("packageName" to "com.example.chat", "size" to 48)))
        show("NotificationListenerServiceHelper openNotificationsSettings", dart.call("NotificationListenerServiceHelper", "openNotificationsSettings"))

        show("notificationService/notificationSettings events", settings)
        show("mdns running events", running)
        show("AppListHelper/list events", apps)
        show("NotificationListenerEnabledChannel events", listenerEnabled)
    }

    private fun show(what: String, reply: Any?) = println("$what -> $reply")
}
