package app.notification.datasource

import app.common.DispatchResult
import app.common.DispatchResult.DispatchSuccess
import app.common.updateState
import app.model.Status
import app.notification.dto.NotificationDao
import app.notification.datasource.NotificationDataSource
import app.notification.dto.NotificationDto
import app.notification.dto.PreferenceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Impl. to [NotificationDao].
 *
 * This implementation takes in notifications from the [NotificationDataSource] and drops those
 * whose package is contained in the set of keys held by the [PreferenceStore] before passing
 * them on.
 */
class NotificationRepository(
    notificationDataSource: NotificationDataSource,
    notificationSettingsRepository: PreferenceStore,
) : NotificationDao {

    // Data source providing the notifications.
    val dataSource: NotificationDataSource = notificationDataSource

    // Settings repository providing the set of blocked package names.
    private val settingsRepository = notificationSettingsRepository

    // Results observed from the data source's removal flow.
    private val removedSourceFlow: Flow<DispatchResult<Status, NotificationDto>> =
        dataSource.observeRemovedNotifications()

    // Keeps only the values of successful results, dropping all other results.
    private val removedMappedFlow = removedSourceFlow.mapNotNull { result ->
        when (result) {
            is DispatchSuccess -> result.value
            else -> null
        }
    }

    // Drops notifications whose package is in the blocked set.
    private val removedFilteredFlow: Flow<NotificationDto> = removedMappedFlow.filter { node ->
        node.packageName !in settingsRepository.observeKeys().first()
    }

    // Wraps each remaining notification into a DispatchResult again.
    private val removedFlow = removedFilteredFlow.map { updateState(it) }

    // Results observed from the data source's added flow.
    private val addedSourceFlow: Flow<DispatchResult<Status, NotificationDto>> =
        dataSource.observeAddedNotifications()

    // Keeps only the values of successful results, dropping all other results.
    private val addedMappedFlow = addedSourceFlow.mapNotNull { result ->
        when (result) {
            is DispatchSuccess -> result.value
            else -> null
        }
    }

    // Drops notifications whose package is in the blocked set.
    private val addedFilteredFlow: Flow<NotificationDto> = addedMappedFlow.filter { node ->
        node.packageName !in settingsRepository.observeKeys().first()
    }

    // Wraps each remaining notification into a DispatchResult again.
    private val addedFlow = addedFilteredFlow.map { updateState(it) }

    override fun observeRemovedNotifications(): Flow<DispatchResult<Status, NotificationDto>> {
        // Returns the flow built from the data source's removals. Failed results from the source
        // never reach collectors. Each notification is checked against the blocked set read when
        // that notification arrives, so blocking a package affects later emissions without
        // resubscribing.
        return removedFlow
    }

    override suspend fun fetchNotifications(): List<NotificationDto> {
        // The blocked set is read once, before the fetch, so every item in the list is checked
        // against the same snapshot. An empty set lets every notification through.
        val blockedPackages = settingsRepository.observeKeys().first()
        return dataSource.getNotifications()
            .filter { it.packageName !in blockedPackages }
    }

    override fun observeAddedNotifications(): Flow<DispatchResult<Status, NotificationDto>> {
        // Returns the flow built from the data source's additions. It drops failures and blocked
        // packages the same way as observeRemovedNotifications.
        return addedFlow
    }
}
