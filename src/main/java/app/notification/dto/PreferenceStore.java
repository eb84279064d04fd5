package app.notification.dto;

import j.m_2;

import java.util.Set;

public interface PreferenceStore {
    k.a.j2.a<Set<String>> observeKeys();

    /**
     * value is a boxed Boolean, so null can be passed.
     */
    Object setFlag(String key, Boolean value, j.p.d_2<? super m_2> continuation);
}
