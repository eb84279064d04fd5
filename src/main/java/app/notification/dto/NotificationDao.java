package app.notification.dto;

import app.model.Status;

import java.util.List;

public interface NotificationDao {
    /**
     * Returns Object and takes a continuation for the list.
     */
    Object fetchNotifications(j.p.d_2<? super List<NotificationDto>> continuation);

    k.a.j2.a<e.a.a<Status, NotificationDto>> observeAllNotifications();

    k.a.j2.a<e.a.a<Status, NotificationDto>> observeActiveNotifications();
}
