/*
 * Relays notification events from a NotificationDao to broadcasts that only this app's package
 * receives. run collects the added and removed flows in two concurrent coroutines inside one
 * coroutineScope, so it suspends until both flows complete or it is cancelled. Each successful
 * result is sent with the notification as the intent extra; failures are only logged.
 */
package app.notification2

import android.content.Context
import android.content.Intent
import android.util.Log
import app.common.DispatchResult
import app.common.log.logTag
import app.notification.dto.NotificationDao
import app.notification.dto.NotificationDto
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Listens for notification events and broadcasts when they change
 */
class NotificationDispatcher(private val context: Context) {

    private fun broadcastAdded(notification: NotificationDto) {
        Intent("com.garvofen.service.notification.ACTION_NOTIFICATION_ADDED").apply {
            putExtra("notification", notification)
            // Only this app's receivers may read the notification.
            setPackage(context.packageName)
            context.sendBroadcast(this)
        }
    }

    private fun broadcastRemoved(notification: NotificationDto) {
        Intent("com.garvofen.service.notification.ACTION_NOTIFICATION_REMOVED").apply {
            putExtra("notification", notification)
            setPackage(context.packageName)
            context.sendBroadcast(this)
        }
    }

    /**
     * Separate launches keep a busy added stream from delaying removed events; an exception in
     * either collector cancels the other and is rethrown from run.
     */
    suspend fun run(dao: NotificationDao): Unit = coroutineScope {
        launch {
            dao.observeAddedNotifications().collect { notificationResult ->
                if(notificationResult is DispatchResult.DispatchFailure) {
                    Log.e(logTag(), "Error while trying to dispatch notification")
                } else if(notificationResult is DispatchResult.DispatchSuccess) {
                    broadcastAdded(notificationResult.value)
                }
            }
        }

        launch {
            dao.observeRemovedNotifications().collect { notificationResult ->
                if(notificationResult is DispatchResult.DispatchFailure) {
                    Log.e(logTag(), "Error while trying to dispatch notification")
                } else if(notificationResult is DispatchResult.DispatchSuccess) {
                    broadcastRemoved(notificationResult.value)
                }
            }
        }
    }

}
