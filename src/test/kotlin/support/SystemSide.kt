/*
 * Plays the Android system's part for the notification service and the package manager under
 * Robolectric. The service is created once through the controller. deliverStartedIntents then
 * drains each intent passed to startService and runs a start command for it, so call it after
 * whatever starts the service. installApp registers a package in the shadow package manager, with
 * a label, an icon and, when launchable, a launcher activity.
 */
package support

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.tripleacode.service.notification.NotificationService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the system's part for the notification service: creates it and hands it each intent that
 * the app started it with.
 */
class SystemSide {
    val controller = Robolectric.buildService(NotificationService::class.java).create()
    val service: NotificationService get() = controller.get()

    fun deliverStartedIntents() {
        // Runs queued main-looper work first, so service starts that this work posts are recorded.
        idleUntil { true }
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = application.nextStartedService
        while (intent != null) {
            // Every intent gets flags 0 and start id 0.
            controller.withIntent(intent).startCommand(0, 0)
            intent = application.nextStartedService
        }
        idleUntil { true }
    }
}

/** Installs another app, with a label and an icon, and a launcher activity when launchable. */
fun installApp(packageName: String, label: CharSequence, launchable: Boolean = true) {
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().also { info ->
            info.packageName = packageName
            info.nonLocalizedLabel = label
        }
    })
    packageManager.setApplicationIcon(packageName, ColorDrawable(Color.RED))
    if (launchable) {
        val launcher = ComponentName(packageName, "$packageName.MainActivity")
        // The MAIN/LAUNCHER filter makes the package show up in launcher queries; launchable false
        // leaves it without one.
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
