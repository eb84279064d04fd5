package com.garvofen.app.platform.garvofen_platform

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import support.DartSide
import support.Failure
import support.idleUntil
import support.installApp
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlatformPluginTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    private lateinit var dart: DartSide

    @Before
    fun setUp() {
        installApp("com.example.zebra", "Zebra")
        installApp("com.example.chat", "chat")
        installApp("com.example.mail", SpannableString("Mail").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 4, 0) })
        installApp("com.example.daemon", "Daemon", launchable = false)
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        dart = DartSide(activity)
        dart.attach(PlatformPlugin())
    }

    private fun icon(method: String, packageName: String?) =
        dart.call("AppListHelper", method, mapOf("packageName" to packageName, "size" to 32))

    @Test
    fun iconFilePathIsCachedPngOfRequestedSize() {
        val path = icon("getIconFilePath", "com.example.chat") as String
        assertEquals(File(activity.cacheDir, "app_icons/com.example.chat-32.png").path, path)
        assertEquals(32, BitmapFactory.decodeFile(path).width)

        File(path).writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(path, icon("getIconFilePath", "com.example.chat"))
        assertEquals(listOf<Byte>(1, 2, 3), File(path).readBytes().toList())

        assertTrue(icon("getIconFilePath", null) is Failure)
    }

    @Test
    fun iconBytesArePngAndMissingPackageIsAnError() {
        assertEquals("NameNotFoundException", (icon("getIconBytes", "com.example.gone") as Failure).code)
        assertEquals("NameNotFoundException", (icon("getIconFilePath", "com.example.gone") as Failure).code)
        val bytes = icon("getIconBytes", "com.example.chat") as ByteArray
        assertEquals(32, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).height)
    }

    @Test
    fun appListHoldsLaunchableAppsByNameAndFollowsPackageChanges() {
        val lists = dart.listen("AppListHelper/list")
        idleUntil { lists.isNotEmpty() }
        assertEquals(
            listOf(mapOf("packageName" to "com.example.chat", "appName" to "chat"),
                mapOf("packageName" to "com.example.mail", "appName" to "Mail"),
                mapOf("packageName" to "com.example.zebra", "appName" to "Zebra")),
            lists.single())

        installApp("com.example.atlas", "Atlas")
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.atlas")))
        idleUntil { lists.size == 2 }
        assertEquals(listOf("Atlas", "chat", "Mail", "Zebra"), (lists[1] as List<*>).map { (it as Map<*, *>)["appName"] })
    }

    @Test
    fun openNotificationsSettingsStartsListenerSettings() {
        assertEquals(null, dart.call("NotificationListenerServiceHelper", "openNotificationsSettings"))
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun listenerEnabledFollowsSettingOnEachResume() {
        val enabled = dart.listen("NotificationListenerEnabledChannel")
        Settings.Secure.putString(activity.contentResolver, "enabled_notification_listeners",
            "com.other/.Listener:${activity.packageName}/com.tripleacode.service.notification.NotificationService")
        controller.pause().resume()
        Settings.Secure.putString(activity.contentResolver, "enabled_notification_listeners", "com.other/.Listener:")
        controller.pause().resume()

        assertEquals(listOf(false, true, false), enabled)
    }

    @Test
    fun listenerEnabledWithoutActivityIsAnError() {
        val detached = DartSide(null).apply { attach(PlatformPlugin()) }
        assertEquals("IllegalStateException", (detached.listen("NotificationListenerEnabledChannel").single() as Failure).code)
    }
}
