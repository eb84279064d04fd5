/*
 * Keeps the set of packages whose notifications are disabled, stores it in SharedPreferences and
 * publishes it as a flow. Every change from setFlag goes through one actor that owns a mutable
 * copy of the set, so changes apply one at a time in send order. The actor loads the stored set on
 * start. After each change that alters the set, it pushes a fresh copy to a conflated channel and
 * writes it back, so observers see the latest set rather than every step.
 */
package app.notification2

import android.content.SharedPreferences
import app.notification.dto.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class NotificationSettingsRepositoryImpl(
    private val preferences: SharedPreferences,
    coroutineScope: CoroutineScope
) : PreferenceStore {
    private val disabledPackages = BroadcastChannel<Set<String>>(Channel.CONFLATED)
    private val filterActor = coroutineScope.actor<FilterChange> {
        val removeSet = (preferences.getStringSet("NotificationSettings/disabledPackages", setOf())!!).toMutableSet()
        disabledPackages.trySend(removeSet.toSet()) // Copy, as removeSet is changed later

        for(cmd in this) {
            when(cmd) {
                is FilterChange.SetNotificationFilter -> {
                    // add and remove return false when nothing changes, so repeating a value skips
                    // the send and the write.
                    val isDirty = when(cmd.enable) {
                        true -> removeSet.remove(cmd.packageName)
                        false -> removeSet.add(cmd.packageName)
                        // null toggles: a listed package is removed, an unlisted one is added.
                        null -> {
                            if(removeSet.contains(cmd.packageName)) removeSet.remove(cmd.packageName)
                            else removeSet.add(cmd.packageName)
                        }
                    }

                    if(isDirty) {
                        val newSet = removeSet.toSet() // Copy, as removeSet is changed later
                        disabledPackages.send(newSet)
                        preferences.edit()
                            .putStringSet("NotificationSettings/disabledPackages", newSet)
                            .apply()
                    }
                }
            }
        }
    }

    override suspend fun setFlag(packageName: String, enabled: Boolean?) {
        filterActor.send(FilterChange.SetNotificationFilter(packageName, enabled))
    }

    override fun observeKeys(): Flow<Set<String>> {
        return disabledPackages.asFlow()
    }

    sealed class FilterChange {
        data class SetNotificationFilter(val packageName: String, val enable: Boolean?) : FilterChange()
    }
}
