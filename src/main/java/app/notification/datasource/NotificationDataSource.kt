/*
 * Keeps an in-memory list of notifications converted from StatusBarNotification objects, and
 * reports each single add or removal as a DispatchResult on one of two shared flows. Each
 * conversion reads the notification's fields, looks up the app label and icon bytes, and builds a
 * NotificationDto. Single adds and removals convert first and only then take listLock to change
 * the list. bulkAddNotifications swaps in a whole new list under the same lock. clear and
 * getNotifications use the current list without the lock.
 */
package app.notification.datasource

import android.app.Notification
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.util.Log
import app.common.DispatchResult
import app.notification2.AppIconProvider
import app.common.log.logTag
import app.model.Status
import app.notification.dto.NotificationDto
import app.notification.dto.NotificationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NotificationDataSource(
    private val context: Context,
    private val serviceCoroutineScope: CoroutineScope
) : NotificationRepository {

    /**
     * Emits to observeAddedNotifications. With no replay or buffer, emit suspends until current
     * subscribers take the value, and values sent while there are none are lost.
     */
    private val addChannel =
        MutableSharedFlow<DispatchResult<Status, NotificationDto>>()

    /**
     * Feeds observeRemovedNotifications.
     */
    private val removeChannel =
        MutableSharedFlow<DispatchResult<Status, NotificationDto>>()

    /**
     * Replaced as a whole by bulkAddNotifications rather than filled in place, so a list returned
     * earlier by getNotifications keeps its old contents after a bulk add.
     */
    private var notifications = mutableListOf<NotificationDto>()

    /**
     * Held while a bulk conversion builds its list, so an add or removal meanwhile waits and then
     * applies to the new list.
     */
    private val listLock = Mutex()

    private val iconLoader = AppIconProvider(context = context, iconSize = 64)

    override fun observeAddedNotifications(): Flow<DispatchResult<Status, NotificationDto>> {
        return addChannel.asSharedFlow()
    }

    override suspend fun addNotification(statusBarNotification: StatusBarNotification) {
        // Any exception from conversion, including one from the name or icon lookup, becomes a
        // failure carrying Status.Idle.INSTANCE, and either outcome is still emitted.
        val result: DispatchResult<Status, NotificationDto> = try {
            val notification = toDataTransferObject(statusBarNotification)
            listLock.withLock { notifications.add(notification) }
            DispatchResult.DispatchSuccess(notification)
        } catch (exception: Exception) {
            DispatchResult.DispatchFailure(Status.Idle.INSTANCE)
        }
        // Emitting after the lock is released means a slow subscriber holds up only this caller,
        // not other list changes.
        addChannel.emit(result)
    }

    override suspend fun removeNotification(statusBarNotification: StatusBarNotification) {
        val result: DispatchResult<Status, NotificationDto> = try {
            val notification = toDataTransferObject(statusBarNotification)
            listLock.withLock {
                // Matching uses NotificationDto.equals, so the freshly converted DTO finds the
                // stored one only if every field but appIcon agrees. For example, if a
                // notification's text changed since it was added, it is not found, the list stays
                // as it was, and a success is still emitted.
                if (notifications.contains(notification)) {
                    notifications.remove(notification)
                }
            }
            DispatchResult.DispatchSuccess(notification)
        } catch (exception: Exception) {
            DispatchResult.DispatchFailure(Status.Idle.INSTANCE)
        }
        removeChannel.emit(result)
    }

    override fun bulkAddNotifications(notifications: List<StatusBarNotification>) {
        Log.d(logTag(), "Bulk adding ${notifications.size} notifications.")
        // Returns at once while the conversion runs later on the service scope, so
        // getNotifications may still show the old list right after this call.
        serviceCoroutineScope.launch {
            listLock.withLock {
                this@NotificationDataSource.notifications = notifications
                    .map { toDataTransferObject(it) }
                    .toMutableList()
            }
            Log.d(logTag(), "New amount is now ${this@NotificationDataSource.notifications.size} notifications in total.")
        }
    }

    override fun clear() {
        Log.d(logTag(), "Clearing ${notifications.size} notifications")
        notifications.clear()
    }

    override fun getNotifications(): MutableList<NotificationDto> {
        return notifications
    }

    override fun observeRemovedNotifications(): Flow<DispatchResult<Status, NotificationDto>> {
        return removeChannel.asSharedFlow()
    }

    /**
     * Runs on Dispatchers.Default. A package that is not installed has its stack trace printed and
     * yields the label "unknown".
     */
    private suspend fun retrieveAppName(packageName: String): String = withContext(Dispatchers.Default) {
        val packageManager = context.packageManager
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        applicationInfo?.loadLabel(packageManager)?.toString() ?: "unknown"
    }

    private suspend fun toDataTransferObject(
        n: StatusBarNotification
    ): NotificationDto {
        // Null category, title, text, key, package name, tag or group key become empty strings, so
        // the DTO holds no null text fields.
        val category = n.notification.category ?: ""
        val title = n.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        val text = n.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        val id = n.id
        val key = n.key ?: ""
        val packageName = n.packageName ?: ""
        val postTime = n.postTime
        val tag = n.tag ?: ""
        val groupKey = n.groupKey ?: ""
        val appName = retrieveAppName(n.packageName)
        val appIcon = iconLoader.getIconBytes(n.packageName)
        return NotificationDto(
            id = id,
            key = key,
            packageName = packageName,
            postTime = postTime,
            tag = tag,
            groupKey = groupKey,
            category = category,
            title = title,
            text = text,
            appName = appName,
            appIcon = appIcon
        )
    }

}
