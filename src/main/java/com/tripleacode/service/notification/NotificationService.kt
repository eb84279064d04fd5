package com.tripleacode.service.notification

import android.app.PendingIntent
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.common.log.NotificationHelper
import app.common.log.NotificationParams
import app.notification.datasource.NotificationDataSource
import app.notification.datasource.NotificationRepository
import app.notification2.NotificationDispatcher
import app.notification2.NotificationSettingsRepositoryImpl
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Listens to the system's notifications and keeps the foreground notification. It joins the data
 * source, the settings and the repository over both, and runs the dispatcher that broadcasts their
 * changes to NotificationPlugin. Its commands come as the intents of NotificationServiceKt.
 */
class NotificationService : NotificationListenerService() {
    private val scope = MainScope()
    private lateinit var notificationHelper: NotificationHelper
    private lateinit var dataSource: NotificationDataSource
    private lateinit var settings: NotificationSettingsRepositoryImpl
    private lateinit var repository: NotificationRepository
    private var startAppPendingIntent: PendingIntent? = null
    private var stopAppPendingIntent: PendingIntent? = null

    override fun onCreate() {
        super.onCreate()
        notificationHelper = NotificationHelper(this)
        dataSource = NotificationDataSource(this, scope)
        settings = NotificationSettingsRepositoryImpl(getSharedPreferences(packageName, MODE_PRIVATE), scope)
        repository = NotificationRepository(dataSource, settings)
        scope.launch { NotificationDispatcher(this@NotificationService).run(repository) }
        scope.launch { settings.observeKeys().collect { broadcastNotificationSettings(it) } }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action?.removePrefix(ACTION_PREFIX)) {
            "ACTION_SERVICE_START" -> {
                startAppPendingIntent = intent.getParcelableExtra("startAppPendingIntent")
                stopAppPendingIntent = intent.getParcelableExtra("stopAppPendingIntent")
                notificationHelper.createChannel(false, "Garvofen", "Garvofen")
                startForeground(NOTIFICATION_ID, notificationHelper.buildNotification(notificationParams(intent)))
            }
            "ACTION_BROADCAST_UPDATE_FOREGROUND_SERVICE_NOTIFICATION" ->
                notificationHelper.showNotification(NOTIFICATION_ID, notificationParams(intent))
            "ACTION_SERVICE_STOP" -> {
                stopForeground(true)
                stopSelf()
            }
            "ACTION_BROADCAST_DISMISS_NOTIFICATIONS" -> cancelNotification(intent.getStringExtra("dismissNotification"))
            "ACTION_NOTIFICATION_FILTER_TOGGLE" -> {
                val packageName = intent.getStringExtra("packageName")!!
                val enable = if (intent.hasExtra("packageEnable")) intent.getBooleanExtra("packageEnable", true) else null
                scope.launch { settings.setFlag(packageName, enable) }
            }
            "ACTION_BROADCAST_NOTIFICATION_SETTING" ->
                scope.launch { broadcastNotificationSettings(settings.observeKeys().first()) }
            "ACTION_BROADCAST_ACTIVE_NOTIFICATIONS" -> scope.launch {
                val activeNotifications = repository.fetchNotifications().toTypedArray()
                sendBroadcast(Intent(ACTION_PREFIX + "ACTION_ACTIVE_NOTIFICATIONS").putExtra("activeNotification", activeNotifications).setPackage(packageName))
            }
        }
        return START_STICKY
    }

    private fun notificationParams(intent: Intent) = NotificationParams(
        intent.getStringExtra("foregroundServiceNotificationTitle")!!,
        intent.getStringExtra("foregroundServiceNotificationMessage")!!,
        "",
        null,
        startAppPendingIntent,
        stopAppPendingIntent,
        false
    )

    private fun broadcastNotificationSettings(disabledPackages: Set<String>) {
        sendBroadcast(Intent(ACTION_PREFIX + "ACTION_NOTIFICATION_SETTINGS").putExtra("disabledPackages", disabledPackages.toTypedArray()))
    }

    override fun onListenerConnected() {
        dataSource.bulkAddNotifications(activeNotifications.toList())
    }

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification) {
        scope.launch { dataSource.addNotification(statusBarNotification) }
    }

    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification) {
        scope.launch { dataSource.removeNotification(statusBarNotification) }
    }

    companion object {
        private const val ACTION_PREFIX = "com.garvofen.service.notification."
        private const val NOTIFICATION_ID = 1
    }
}
