package app.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.FrameLayout
import android.widget.TextView
import app.notification.dto.NotificationDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import support.DartSide
import support.Failure
import support.SystemSide
import support.idleUntil
import support.installApp

@RunWith(RobolectricTestRunner::class)
class NotificationPluginTest {
    private lateinit var activity: Activity
    private lateinit var system: SystemSide
    private lateinit var dart: DartSide

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        installApp("com.example.chat", "Chat")
        installApp("com.example.mail", "Mail")
        system = SystemSide()
        dart = DartSide(activity)
        dart.attach(NotificationPlugin())
    }

    private fun command(method: String, arguments: Map<String, Any?>? = null): Any? =
        dart.call(CHANNEL, method, arguments).also { system.deliverStartedIntents() }

    private fun post(packageName: String, id: Int, title: String) = shadowOf(system.service).addActiveNotification(
        packageName, id,
        Notification.Builder(activity, "other").setContentTitle(title).setContentText("text of $title")
            .setSmallIcon(android.R.drawable.ic_dialog_info).build()
    ).let { key -> system.service.activeNotifications.first { it.key == key } }

    private fun manager() = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun Notification.shownText(): List<CharSequence> {
        val view = contentView.apply(activity, FrameLayout(activity))
        return listOf(ViewIds.TITLE, ViewIds.MESSAGE).map { view.findViewById<TextView>(it)!!.text }
    }

    @Test
    fun startShowsForegroundNotificationWithStopButtonAndContentIntent() {
        assertEquals(null, command("start", mapOf("title" to "Garvofen", "message" to "Listening")))

        val notification = shadowOf(system.service).lastForegroundNotification
        assertEquals("Garvofen", notification.channelId)
        assertNotNull(manager().getNotificationChannel("Garvofen"))
        assertEquals(listOf("Garvofen", "Listening"), notification.shownText())
        assertEquals(activity.componentName, shadowOf(notification.contentIntent).savedIntent.component)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        notification.contentView.apply(activity, FrameLayout(activity)).findViewById<android.view.View>(ViewIds.STOP_BUTTON)!!.performClick()
        idleUntil { activity.isFinishing }
    }

    @Test
    fun startWithoutTitleRepliesError() {
        assertTrue(command("start", mapOf("message" to "Listening")) is Failure)
    }

    @Test
    fun updateShowsNewTextUnderSameId() {
        command("start", mapOf("title" to "Garvofen", "message" to "Listening"))
        command("updateForegroundServiceNotification", mapOf("title" to "Paused", "message" to "Not listening"))

        val id = shadowOf(system.service).lastForegroundNotificationId
        assertEquals(listOf("Paused", "Not listening"), shadowOf(manager()).getNotification(id).shownText())
    }

    @Test
    fun stopLeavesForegroundAndStops() {
        command("start", mapOf("title" to "Garvofen", "message" to "Listening"))
        command("stop")

        assertTrue(shadowOf(system.service).isForegroundStopped)
        assertTrue(shadowOf(system.service).isStoppedBySelf)
    }

    @Test
    fun postedAndRemovedNotificationsReachTheirStreams() {
        val added = dart.listen("notificationService/notificationAdded")
        val removed = dart.listen("notificationService/notificationRemoved")
        val notification = post("com.example.chat", 7, "Ann")

        system.service.onNotificationPosted(notification)
        idleUntil { added.isNotEmpty() }
        val map = added.single() as Map<*, *>
        assertEquals(listOf(7, notification.key, "com.example.chat", "Ann", "text of Ann", "Chat"),
            listOf("id", "key", "packageName", "title", "text", "appName").map { map[it] })
        assertEquals("PNG", String((map["appIcon"] as ByteArray).copyOfRange(1, 4)))
        assertTrue(removed.isEmpty())

        system.service.onNotificationRemoved(notification)
        idleUntil { removed.isNotEmpty() }
        assertEquals(notification.key, (removed.single() as Map<*, *>)["key"])
        assertEquals(1, added.size)
        assertEquals(setOf(activity.packageName),
            shadowOf(activity.application).broadcastIntents.filter { it.hasExtra("notification") }.map { it.`package` }.toSet())
    }

    @Test
    fun dtosOfOneNotificationHashAlikeWhateverTheirIcons() {
        fun dto(icon: Byte) = NotificationDto(1, "key", "com.example.chat", 5L, "", "", "", "Ann", "Hi", "Chat", byteArrayOf(icon))
        assertEquals(1, hashSetOf(dto(1), dto(2)).size)
    }

    @Test
    fun activeNotificationsLeaveOutDisabledPackagesAndIncludeEarlierOnes() {
        post("com.example.chat", 1, "Ann")
        post("com.example.mail", 2, "Bob")
        system.service.onListenerConnected()
        command("setNotificationFilter", mapOf("packageName" to "com.example.mail", "enable" to false))

        val active = dart.listen("notificationService/activeNotifications")
        // The connected listener reads the notifications in the background: ask until they are in.
        idleUntil { command("getActiveNotifications"); active.isNotEmpty() }
        assertEquals(listOf("Ann"), (active.last() as List<*>).map { (it as Map<*, *>)["title"] })
    }

    @Test
    fun notificationFilterDisablesEnablesAndToggles() {
        val settings = dart.listen("notificationService/notificationSettings")
        val added = dart.listen("notificationService/notificationAdded")
        command("setNotificationFilter", mapOf("packageName" to "com.example.chat", "enable" to false))
        assertEquals(listOf("com.example.chat"), settings.last())

        system.service.onNotificationPosted(post("com.example.chat", 1, "Ann"))
        system.service.onNotificationPosted(post("com.example.mail", 2, "Bob"))
        idleUntil { added.isNotEmpty() }
        assertEquals(listOf("Bob"), added.map { (it as Map<*, *>)["title"] })

        command("setNotificationFilter", mapOf("packageName" to "com.example.chat", "enable" to true))
        assertEquals(emptyList<String>(), settings.last())
        command("setNotificationFilter", mapOf("packageName" to "com.example.chat"))
        assertEquals(listOf("com.example.chat"), settings.last())
        command("setNotificationFilter", mapOf("packageName" to "com.example.chat"))
        assertEquals(emptyList<String>(), settings.last())
    }

    @Test
    fun disabledPackagesSurviveServiceRestart() {
        command("setNotificationFilter", mapOf("packageName" to "com.example.chat", "enable" to false))
        system.controller.destroy()
        system = SystemSide()

        val settings = dart.listen("notificationService/notificationSettings")
        system.deliverStartedIntents()
        idleUntil { settings.isNotEmpty() }
        assertEquals(listOf("com.example.chat"), settings.last())
    }

    @Test
    fun dismissCancelsThatNotification() {
        val kept = post("com.example.chat", 1, "Ann")
        val dismissed = post("com.example.mail", 2, "Bob")

        command("dismissNotification", mapOf("notificationKey" to dismissed.key))

        assertEquals(listOf(kept.key), system.service.activeNotifications.map { it.key })
    }

    @Test
    fun stopBroadcastFinishesActivityAndExitFinishesTask() {
        activity.sendBroadcast(Intent("ACTION_STOP"))
        idleUntil { activity.isFinishing }

        val exited = Robolectric.buildActivity(Activity::class.java).setup().get()
        DartSide(exited).attach(NotificationPlugin())
        exited.sendBroadcast(Intent("com.garvofen.service.notification.ACTION_EXIT"))
        idleUntil { exited.isFinishing }

        val stopped = Robolectric.buildActivity(Activity::class.java).setup().get()
        DartSide(stopped).apply { attach(NotificationPlugin()) }.invoke(CHANNEL, "stopAndExit")
        idleUntil { stopped.isFinishing }
    }

    @Test
    fun belowAndroid13ReceiversTakeOnlyThisAppsBroadcasts() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            val stopped = Robolectric.buildActivity(Activity::class.java).setup().get()
            DartSide(stopped).attach(NotificationPlugin())
            activity.createPackageContext("com.example.chat", 0).sendBroadcast(Intent("ACTION_STOP"))
            idleUntil { true }
            assertFalse(stopped.isFinishing)

            stopped.sendBroadcast(Intent("ACTION_STOP"))
            idleUntil { stopped.isFinishing }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }

    companion object {
        private const val CHANNEL = "notification_service"
    }
}
