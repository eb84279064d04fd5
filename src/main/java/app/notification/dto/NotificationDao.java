/*
 * Contract for reading notification records: a suspending one-shot fetch of the full list, plus
 * flows of additions and removals, each wrapped in a DispatchResult with a Status.
 */
package app.notification.dto;

import kotlinx.coroutines.flow.Flow;
import app.common.DispatchResult;
import kotlin.coroutines.Continuation;

import app.model.Status;

import java.util.List;

public interface NotificationDao {
    Object fetchNotifications(Continuation<? super List<NotificationDto>> continuation);

    Flow<DispatchResult<Status, NotificationDto>> observeAddedNotifications();

    Flow<DispatchResult<Status, NotificationDto>> observeRemovedNotifications();
}
