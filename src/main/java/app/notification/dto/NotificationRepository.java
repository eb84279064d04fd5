/*
 * Contract for storing notifications received as StatusBarNotification objects and handing them
 * back as NotificationDto values. Single adds and removals are suspending calls, while bulk adds,
 * clear and the list getter are plain calls. The two flows report additions and removals, each
 * wrapped in a DispatchResult with a Status.
 */
package app.notification.dto;

import kotlinx.coroutines.flow.Flow;
import app.common.DispatchResult;
import kotlin.coroutines.Continuation;

import android.service.notification.StatusBarNotification;

import app.model.Status;

import kotlin.Unit;

import java.util.List;

public interface NotificationRepository {

    Flow<DispatchResult<Status, NotificationDto>> observeAddedNotifications();

    Flow<DispatchResult<Status, NotificationDto>> observeRemovedNotifications();

    void clear();

    Object addNotification(StatusBarNotification statusBarNotification, Continuation<? super Unit> continuation);

    Object removeNotification(StatusBarNotification statusBarNotification, Continuation<? super Unit> continuation);

    void bulkAddNotifications(List<? extends StatusBarNotification> list);

    List<NotificationDto> getNotifications();
}
