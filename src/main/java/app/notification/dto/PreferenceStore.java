/*
 * Contract exposing the stored keys as a flow, plus a suspending call that sets a nullable boolean
 * flag for one key.
 */
package app.notification.dto;

import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

import kotlin.Unit;

import java.util.Set;

public interface PreferenceStore {
    Flow<Set<String>> observeKeys();

    Object setFlag(String key, Boolean value, Continuation<? super Unit> continuation);
}
