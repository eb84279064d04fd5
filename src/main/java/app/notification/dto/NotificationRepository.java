package app.notification.dto;

import android.service.notification.StatusBarNotification;

import app.model.Status;

import j.m_2;

import java.util.List;

/**
 * Notification state source: two observable streams, a snapshot list, and calls to add, remove,
 * replace or clear entries.
 */
public interface NotificationRepository {

    k.a.j2.a<e.a.a<Status, NotificationDto>> observeNotificationsState();

    k.a.j2.a<e.a.a<Status, NotificationDto>> observeNotifications();

    void clear();

    /**
     * Add and remove take a continuation and return Object.
     */
    Object addNotification(StatusBarNotification statusBarNotification, j.p.d_2<? super m_2> continuation);

    Object removeNotification(StatusBarNotification statusBarNotification, j.p.d_2<? super m_2> continuation);

    void setActiveNotifications(List<? extends StatusBarNotification> list);

    List<NotificationDto> getNotifications();
}
